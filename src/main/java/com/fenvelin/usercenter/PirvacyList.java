/*
 * Screen listing privacy documents: each of four rows opens one, and a back button closes the
 * screen. Two rows start PrivacyAgreement and differ only in the boolean "isSdk" extra; the other
 * two hand a fixed web page to an external viewer.
 */
package com.fenvelin.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.fenvelin.ecard.R;

public class PirvacyList extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_list);

        // This row passes isSdk true and the next row passes false; that extra is the only
        // difference between the two intents.
        findViewById(R.id.linear_invitation_privacy_listtwo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(
                                PirvacyList.this,PrivacyAgreement.class)
                                .putExtra("isSdk",true));
                    }
                }
        );
        findViewById(R.id.linear_invitation_privacy_listone).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(
                                PirvacyList.this,PrivacyAgreement.class)
                                .putExtra("isSdk",false));
                    }
                }
        );
        findViewById(R.id.linear_invitation_privacy_listthree).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW with an https URI goes to whatever app handles web links;
                        // startActivity throws ActivityNotFoundException if none is installed.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://m.appsite.example/landing/landingPage/wishPolicy.html")));
                    }
                }
        );
        findViewById(R.id.linear_invitation_privacy_listfour).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://m.appsite.example/landing/landingPage/wishInfo.html")));
                    }
                }
        );
        findViewById(R.id.btn_privacy_list_ret).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing the activity returns to whichever screen started it.
                        finish();
                    }
                }
        );
    }
}
