/*
 * Shows the reviews of one tour and lets the user post a review. onCreate reads the tour id,
 * rating and review count from the intent, then loadReviews fetches the list on an io thread and
 * fills the rating text, count, RecyclerView and rating bar on the main thread, using the intent
 * values when nothing comes back. A review is written in a dialog, and sendReview posts it with
 * the stored token; on success the write button is disabled and the list is reloaded. A 401 opens
 * the sign-in screen, and onActivityResult resends with the token it returns. Loading and sending
 * share one subscription field, so each new request cancels the previous one.
 */
package com.fenrano.fenrano.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenrano.fenrano.R;
import com.fenrano.fenrano.adapter.ReviewAdapter;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.mapping.AppPreferences;
import com.fenrano.fenrano.mapping.ProgressDialogHelper;
import com.fenrano.fenrano.model.misc.Placeholder;
import com.fenrano.fenrano.model.review.ReviewsEnvelope;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.net.UnknownHostException;

public class ShowReviewActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleText;
    private TextView notReviewText;
    private TextView ratingText;
    private TextView countReviewsText;
    private Button writeReviewButton;
    private RecyclerView.Adapter reviewAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView reviewsList;
    private Context context;
    private long tourId;
    private ReviewsEnvelope reviewList;
    /**
     * Request code for the sign-in screen started after a 401; onActivityResult resends the review
     * only when this code comes back.
     */
    private int reviewRequestCode = 200;
    /**
     * Set again every time the dialog is built and read by sendReview, so sendReview needs the
     * dialog to have been shown; a resend after sign-in reuses the last dialog's stars and text.
     */
    private EditText dialogCommentEdit;
    private SimpleRatingBar dialogRatingBar;
    private SimpleRatingBar ratingBar;
    /**
     * Shown only when the server returns no reviews; otherwise the rating and count come from the
     * response.
     */
    private String tourRating;
    private String tourCountReviews;
    /**
     * The single in-flight request, either a review load or a review post; it is replaced and
     * unsubscribed by each new request and by onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_show);

        backButton = (ImageButton) findViewById(R.id.bt_back_bar);
        titleText = (TextView) findViewById(R.id.tx_title_bar);
        notReviewText = (TextView) findViewById(R.id.tx_not_review);
        ratingText = (TextView) findViewById(R.id.tx_rating);
        countReviewsText = (TextView) findViewById(R.id.tx_count_reviews);
        writeReviewButton = (Button) findViewById(R.id.bt_write_review);
        reviewsList = (RecyclerView) findViewById(R.id.recycle_reviews);
        ratingBar = (SimpleRatingBar) findViewById(R.id.ratingBar_review);

        titleText.setText(R.string.title_review);
        backButton.setOnClickListener(this);

        // With no extra the id is 0, and the request is then made for tour "0".
        tourId = getIntent().getLongExtra(getString(R.string.global_key_tour_id), 0);
        tourRating = getIntent().getStringExtra(getString(R.string.global_key_tour_rating));
        tourCountReviews = getIntent().getStringExtra(getString(R.string.global_key_tour_count_reviews));

        // Without the can_add_review flag the button gets no listener and is disabled, so the
        // dialog cannot be opened.
        if (getIntent().getBooleanExtra(getString(R.string.can_add_review), false)) {
            writeReviewButton.setOnClickListener(this);
        } else {
            writeReviewButton.setEnabled(false);
        }
        // Must be set before loadReviews, which passes context to the progress dialog and to the
        // LinearLayoutManager.
        context = this;
        // A restored instance keeps no reviews either, so they are always requested.
        loadReviews(false);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending load or post from touching the views or starting sign-in
        // after the activity is gone.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back_bar:
                onBackPressed();
                break;
            case R.id.bt_write_review:
                showWriteReviewDialog();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the bar's back button, which calls this method, end the
        // screen with RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * A request is sent only when isRestore is false; onCreate and a successful post both pass
     * false.
     */
    private void loadReviews(boolean isRestore) {
        try {

            // When called from sendReview's onNext, this cancels the finished post subscription
            // before the reload takes its place.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
            ProgressDialogHelper.showProgress(context,
                    getString(R.string.progress_dialog_massage_load));

            if (!isRestore) {
                subscription = ApiClient.getApi().getReviews(String.valueOf(tourId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ReviewsEnvelope>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(ReviewsEnvelope envelope) {
                                try {
                                    // A null envelope or an empty data list shows the no-review
                                    // text together with the rating and count passed in the
                                    // intent, e.g. a count of "12" is shown as "(12)".
                                    if (envelope == null || envelope.getData().size() == 0) {
                                        notReviewText.setVisibility(View.VISIBLE);
                                        ratingText.setText(String.valueOf(tourRating));
                                        countReviewsText.setText("(" + tourCountReviews + ")");
                                    } else {
                                        reviewList = envelope;
                                        ratingText.setText(String.valueOf(envelope.getExtra().getRating()));
                                        // The count is the size of the returned data list, so 3
                                        // reviews show "(3)" whatever count the intent carried.
                                        countReviewsText.setText("(" + String.valueOf(envelope.getData().size()) + ")");
                                        // A new layout manager and adapter are made on every load,
                                        // so a reload after posting replaces the whole list.
                                        layoutManager = new LinearLayoutManager(context);
                                        reviewsList.setLayoutManager(layoutManager);
                                        reviewAdapter = new ReviewAdapter(envelope, getResources());
                                        reviewsList.setAdapter(reviewAdapter);
                                        ratingBar.setRating(envelope.getExtra().getRating());
                                    }

                                    ProgressDialogHelper.dismissProgress();
                                } catch (Exception e) {
                                    // Any failure while filling the views is only logged, so the
                                    // screen stays as it was.
                                    Log.d(this.getClass().getSimpleName(), e.toString());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only an UnknownHostException closes the screen, with
                                // RESULT_CANCELED. Other errors leave the screen with a toast.
                                ProgressDialogHelper.dismissProgress();
                                if (e instanceof UnknownHostException) {
                                    Toast.makeText(getApplicationContext(), R.string.toast_no_connection, Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_CANCELED);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.toast_server_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Log.d(this.getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * Builds a new dialog each time and stores its rating bar and comment field in the fields that
     * sendReview reads.
     */
    private void showWriteReviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_review, null);
        dialogRatingBar = (SimpleRatingBar) dialogContent.findViewById(R.id.rating_dialog_review);
        dialogCommentEdit = (EditText) dialogContent.findViewById(R.id.tx_dialog_comment_review);
        builder.setView(dialogContent);
        // The cancel listener does nothing; the dialog is closed by the button itself.
        builder.setNegativeButton(R.string.dialog_review_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.dialog_review_button_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The review is posted only when getNumberOfStars() on the dialog's bar is not
                // zero; otherwise tapping send just closes the dialog.
                if (dialogRatingBar.getNumberOfStars() != 0) {
                    sendReview(AppPreferences.getSecureValue(ShowReviewActivity.this));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Posts the tour id, the dialog rating, the app language, the user name, the comment text and
     * the given token; the token is either the stored value or the one returned by the sign-in
     * screen.
     */
    private void sendReview(final String token) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        ProgressDialogHelper.showProgress(ShowReviewActivity.this,
                getString(R.string.progress_dialog_massage_load));

        // The cast drops any fraction of the rating, so 3.5 stars is sent as 3.
        subscription = ApiClient.getApi().addReview(String.valueOf(tourId),
                (int) dialogRatingBar.getRating(),
                AppPreferences.getLanguage(context),
                AppPreferences.getUserName(context),
                dialogCommentEdit.getText().toString(),
                token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Placeholder>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Placeholder placeholder) {
                        ProgressDialogHelper.dismissProgress();
                        // After one accepted review the button is disabled so a second one cannot
                        // be posted from this screen; the reload shows its own progress dialog.
                        writeReviewButton.setEnabled(false);
                        loadReviews(false);
                        // This runs right after the reload starts, before its result arrives; if
                        // the reload returns no reviews, the no-review text becomes visible again.
                        notReviewText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A missing host shows the exception's message, and a 401 sends the user
                        // to sign in; any other error only closes the progress dialog, with no
                        // message.
                        if (throwable instanceof UnknownHostException) {
                            Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        } else if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                            Toast.makeText(getApplicationContext(), R.string.toast_message_unauthorized, Toast.LENGTH_LONG).show();
                            // The sign-in screen gets the is-one-start flag set to false, and its
                            // result comes back through onActivityResult with reviewRequestCode.
                            startActivityForResult(new Intent(ShowReviewActivity.this, SingInActivity.class)
                                            .putExtra(getString(R.string.global_sp_is_one_start_key), false),
                                    reviewRequestCode);
                        }
                        ProgressDialogHelper.dismissProgress();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with any other request code, or with no data, such as a cancelled sign-in, only
        // shows the "Error" toast.
        if (reviewRequestCode == requestCode && data != null) {
            sendReview(data.getStringExtra(getString(R.string.user_token_intent)));
        } else Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
    }

}
