/*
 * Initializes the MoPub SDK and records through PromoteConfig whether the consent dialog is
 * needed, then uses that record to show the dialog and to open the policy screen. initialize must
 * run first. Its init listener sets the consent flag to 1 when MoPub says a dialog should be shown
 * and to 0 otherwise, and both showConsentDialog and startPolicyActivity read that flag. The init
 * callback and the dialog's button handler share the singleton's personalInfoManager, which is
 * fetched again if it is still null when the user agrees.
 */
package com.cc.promote.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.activity.PolicyActivity;
import com.cc.promote.adlib.R;
import com.cc.promote.b.PromoteConfig;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;

public class ConsentManager{

    /**
     * Assigned right after initializeSdk returns, and stays null if initialization threw; both the
     * init listener and the click handler check for null.
     */
    private PersonalInfoManager personalInfoManager;

    public static ConsentManager getInstance(){

        // Lazy holder: the JVM creates INSTANCE when InstanceHolder is first loaded on the first
        // getInstance call, and class initialization makes that happen only once even with
        // concurrent callers.
        return InstanceHolder.INSTANCE;
    }

    private ConsentManager() {}

    /**
     * Any exception during configuration or SDK startup is printed and swallowed, which leaves
     * personalInfoManager null so the consent flag stays undecided.
     */
    public void initialize(Context context, String id){
        try{
            // Create the builder and set the ad unit ID
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(id)
                    .build();

            // Initialize the SDK, and create the listener to be notified when initialization
            // has completed.
            MoPub.initializeSdk(context, sdkConfiguration, createInitListener(context));

            // Assign the personalInfoManager on the MoPub interface
            personalInfoManager = MoPub.getPersonalInformationManager();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private SdkInitializationListener createInitListener(final Context context){
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // The flag is decided only while it is still -1, and a stored 0 or 1 is kept. If
                // personalInfoManager is still null here, returning leaves -1, so a later
                // initialization can decide the flag.
                if(PromoteConfig.getConsentFlag(context) != -1){
                    return;
                }
                if(personalInfoManager == null){
                    return;
                }
                // Example: when shouldShowConsentDialog is true, 1 is stored, which lets
                // showConsentDialog proceed and makes startPolicyActivity use the description URL.
                if(personalInfoManager.shouldShowConsentDialog()){
                    PromoteConfig.setConsentFlag(context, 1);
                }else{
                    PromoteConfig.setConsentFlag(context, 0);
                }
            }
        };
    }

    /**
     * Returns true only when the dialog was actually shown, which needs flag 1 and a stored status
     * of UNKNOWN. It returns false otherwise, and also when building the dialog throws, in which
     * case onFailure is called first.
     */
    public boolean showConsentDialog(final Context context, int iconId,
                                     String authTitle, int buttonColor, final ConsentCallback consentCallback){
        try{
            if(PromoteConfig.getConsentFlag(context) != 1){
                return false;
            }

            if(PromoteConfig.getConsentStatus(context) != ConsentStatus.UNKNOWN){
                return false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context)
                    .inflate(R.layout.gdpr_dialog, null, false);
            builder.setView(dialogView);
            // Not cancelable, so the dialog can only be closed with the continue button, which
            // records consent.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.show();

            ImageView imageView = (ImageView) dialogView.findViewById(R.id.main_icon);
            imageView.setImageResource(iconId);
            //set title
            TextView title = (TextView) dialogView.findViewById(R.id.auth_title);
            // A null title keeps whatever text the layout defines.
            if(authTitle != null){
                title.setText(authTitle);
            }

            final TextView continueButton = (TextView) dialogView.findViewById(R.id.continue_button);
            continueButton.setBackgroundColor(buttonColor);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context == null){
                        return;
                    }
                    if(personalInfoManager == null){
                        personalInfoManager = MoPub.getPersonalInformationManager();
                    }
                    // Consent is granted to MoPub and also stored locally as EXPLICIT_YES, so the
                    // status check above makes later calls return false instead of showing the
                    // dialog again.
                    personalInfoManager.grantConsent();
                    PromoteConfig.setConsentStatus(context, ConsentStatus.EXPLICIT_YES);

                    // The callback only ever receives true here, because the dialog offers no way
                    // to refuse.
                    if(consentCallback != null){
                        consentCallback.onConsentResult(true);
                    }
                    dialog.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if(consentCallback != null){
                consentCallback.onFailure();
            }
            return false;
        }
        return true;
    }

    /**
     * toolbarColor, 状态栏颜色
     * labelColor 文字主题色和图标颜色一致。
     * email 联系邮箱
     * description url used when the consent dialog is required
     * url url used otherwise
     * */
    public static void startPolicyActivity(Context context, String appName, int toolbarColor,
                                      int labelColor, String email,
                                      String description, String url){

        Intent intent = new Intent(context, PolicyActivity.class);
        MoPub.getPersonalInformationManager();
        // Example: flag 1 puts description into the url extra, while flag 0 or the undecided -1
        // puts url there.
        if(PromoteConfig.getConsentFlag(context) == 1){// european
            intent.putExtra("url", description);
        }else{//other
            intent.putExtra("url", url);
        }
        intent.putExtra("statusBarColor", toolbarColor);
        intent.putExtra("color", labelColor);
        intent.putExtra("email", email);
        intent.putExtra("title", appName);
        context.startActivity(intent);
    }

    private static final class InstanceHolder{
        private static final ConsentManager INSTANCE = new ConsentManager();
    }

    /**
     * Reports the consent dialog's outcome: onConsentResult after the button is clicked, onFailure
     * when the dialog could not be built.
     */
    public interface ConsentCallback{
        void onConsentResult(boolean agree);
        void onFailure();
    }
}
