/*
 * Shows the project description, with buttons that open the project's web pages or start an e-mail
 * to the project. Each onStart cancels any earlier request and fetches the description from the
 * API in the current language. A successful reply is stored in AppPreferences, and that stored
 * text is shown instead when no host can be reached. onStop cancels the request.
 */
package com.fenrano.fenrano.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrano.fenrano.R;
import com.fenrano.fenrano.api.ApiClient;
import com.fenrano.fenrano.models.description.DescriptionResponse;
import com.fenrano.fenrano.mapping.AppPreferences;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import java.net.UnknownHostException;

public class ShowInfoProjectActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageButton closeButton, facebookButton, instagramButton, websiteButton,mailButton;
    private TextView descriptionView;
    private Subscription projectInfoSubscription;


    /**
     * Each link button sets its address on one VIEW intent; the mail button replaces it with a
     * SEND intent. A click from any other view starts the VIEW intent with no data. Every button
     * shows the same toast when no app can handle its intent.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        switch (v.getId()) {
            case R.id.image_info_project_fb:
                intent.setData(Uri.parse("https://www.facebook.com/ExampleTours"));
                break;
            case R.id.image_info_project_ins:
                intent.setData(Uri.parse("https://instagram.com/exampletours/"));
                break;
            case R.id.image_info_project_web:
                intent.setData(Uri.parse("http://tours.example/"));
                break;
            case R.id.im_info_send_mail:
                intent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type marks the intent as an e-mail message, and EXTRA_EMAIL
                // fills in the recipient.
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@tours.example"});
                break;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), R.string.toast_no_client_mail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_project_show);

        // init views
        closeButton = (ImageButton) findViewById(R.id.imbutton_close);
        facebookButton = (ImageButton) findViewById(R.id.image_info_project_fb);
        instagramButton = (ImageButton) findViewById(R.id.image_info_project_ins);
        websiteButton = (ImageButton) findViewById(R.id.image_info_project_web);
        descriptionView = (TextView) findViewById(R.id.tx_info_project_desc);
        mailButton=(ImageButton)findViewById(R.id.im_info_send_mail);
        // add listeners
        mailButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        // Goes back as if the back key were pressed, with a fade.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (projectInfoSubscription != null && !projectInfoSubscription.isUnsubscribed()) {
            projectInfoSubscription.unsubscribe();
        }

        projectInfoSubscription = ApiClient.getService().getProjectInfo(AppPreferences.getLanguage(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DescriptionResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        // Only UnknownHostException falls back to the stored text; any other error
                        // leaves the view as it was.
                        if (e instanceof UnknownHostException) {
                            // no net connection
                            descriptionView.setText(AppPreferences.getProjectInfo(ShowInfoProjectActivity.this));
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(DescriptionResponse descriptionResponse) {
                        if (descriptionResponse != null) {
                            // save info locally in case offline
                            AppPreferences.saveProjectInfo(ShowInfoProjectActivity.this, (descriptionResponse.getData().getDescription() + "\n\n"));
                            descriptionView.setText(descriptionResponse.getData().getDescription() + "\n\n");
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        // onStart requests the description again.
        if (projectInfoSubscription != null && !projectInfoSubscription.isUnsubscribed()) {
            projectInfoSubscription.unsubscribe();
        }
        super.onStop();
    }
}
