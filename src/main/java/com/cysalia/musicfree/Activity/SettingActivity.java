/*
 * Settings screen that binds checkboxes and a theme picker to values in PreferencesUtility and
 * offers an in-app purchase through BillingProcessor. onCreate builds the theme dialog first and
 * then wires the views, so the theme row can open that dialog. Checkbox changes go straight to
 * preferences. A theme change reaches the shared AppService only in onStop, which copies the
 * stored theme into APP_THEME and raises isNeedToReStartActivity. Billing callbacks record a
 * purchase as full unlock and report results with toasts.
 */
package com.cysalia.musicfree.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.cysalia.musicfree.MyService.AppService;
import com.cysalia.musicfree.R;
import com.cysalia.musicfree.utils.OriUtil;
import com.cysalia.musicfree.utils.PreferencesUtility;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class SettingActivity extends BaseActivity implements BillingProcessor.IBillingHandler {
    AppService mAppService = AppService.getInstance();
    PreferencesUtility preferencesUtility;
    MaterialIconView btnGoBack;
    CheckBox checkBoxAllowVideoSuggestion;
    CheckBox checkBoxShowAutoPlaylist;
    LinearLayout linearLayout;
    AlertDialog dialog;
    TextView textViewDark;
    TextView textViewLight;
    TextView textViewCurrentTheme;
    Button btnRemoveAds;
    BillingProcessor bp;
    /**
     * Product id passed to bp.purchase when the remove-ads button is tapped.
     */
    private static final String DONATION_1 = "removeads";
    String play_billing_license_key = "YOUR_PLAY_BILLING_LICENSE_KEY";
    private boolean readyToPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        preferencesUtility = PreferencesUtility.getInstance(SettingActivity.this);
        // The dialog must exist before loadUi so the theme row's click handler finds it non-null;
        // the dialog's handlers use textViewCurrentTheme only after loadUi has set it.
        createDialog();
        loadUi();
    }

    private void loadUi(){
        btnGoBack = (MaterialIconView)findViewById(R.id.btnGoBack);
        btnGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_stay_x,R.anim.slide_down);
            }
        });

        textViewCurrentTheme = (TextView) findViewById(R.id.textViewShowCurrentTheme);
        // Only LIGHT_THEME maps to the light label, so any other stored value shows as dark; the
        // dialog handlers later compare this label to decide whether to recreate.
        textViewCurrentTheme.setText(PreferencesUtility.getInstance(SettingActivity.this).getThemeSettings() == OriUtil.LIGHT_THEME ?
                getString(R.string.light_theme) : getString(R.string.dark_theme));
        checkBoxAllowVideoSuggestion = (CheckBox) findViewById(R.id.checkbox_allow_video_suggestion);
        checkBoxAllowVideoSuggestion.setChecked(preferencesUtility.isAllowShowSuggestion());
        checkBoxAllowVideoSuggestion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtility.setAllowShowSuggestion(isChecked);

            }
        });

        checkBoxShowAutoPlaylist = (CheckBox) findViewById(R.id.checkbox_allow_show_playlist);
        checkBoxShowAutoPlaylist.setChecked(preferencesUtility.showAutoPlaylist());
        checkBoxShowAutoPlaylist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferencesUtility.setToggleShowAutoPlaylist(isChecked);
                // Besides saving the option, this sets the shared reload flag, the same one
                // RenamePlaylist raises after a rename.
                mAppService.isNeedToReloadPlaylist = true;

            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.ln_theme_selector);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.show();
                }
            }
        });

        btnRemoveAds = (Button) findViewById(R.id.btnRemoveAds);
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bp is assigned after this listener is attached, but it is read only on a tap,
                // after loadUi has finished.
                bp.purchase(SettingActivity.this, DONATION_1);
            }
        });
        bp = new BillingProcessor(this, play_billing_license_key, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including the one caused by recreate after a theme pick, so a
        // changed stored theme is copied once and the restart flag raised; an unchanged theme
        // leaves both alone.
        if (mAppService.APP_THEME != preferencesUtility.getThemeSettings()) {
            mAppService.APP_THEME = preferencesUtility.getThemeSettings();
            mAppService.isNeedToReStartActivity = true;
        }

    }

    private void createDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.theme_selected_dialog,null);
        textViewDark = (TextView) v.findViewById(R.id.textViewDarkTheme);
        textViewDark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Store the choice, close the dialog, then recreate only if the label still reads
                // light theme; e.g. picking dark while the label reads dark just closes the
                // dialog, while picking it from light rebuilds the screen so loadUi shows the new
                // label.
                PreferencesUtility.getInstance(SettingActivity.this).setThemSettings(OriUtil.DARK_THEME);
                dialog.cancel();
                if (textViewCurrentTheme != null ) {
                    if (textViewCurrentTheme.getText().equals(getString(R.string.light_theme))) {
                        SettingActivity.this.recreate();
                    }
                }

            }
        });

        textViewLight = (TextView) v.findViewById(R.id.textViewLightTheme);
        textViewLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the dark handler: recreate only when the label currently reads dark
                // theme.
                PreferencesUtility.getInstance(SettingActivity.this).setThemSettings(OriUtil.LIGHT_THEME);
                dialog.cancel();
                if (textViewCurrentTheme != null) {
                    if (textViewCurrentTheme.getText().equals(getString(R.string.dark_theme))) {
                        SettingActivity.this.recreate();
                    }
                }

            }
        });
        builder.setView(v);
        dialog = builder.create();

    }


    @Override
    public void onBillingInitialized() {
        readyToPurchase = true;

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The unlock flag is set whatever productId arrives; runOnUiThread runs the toast on the
        // main thread, posting it if this callback comes from another thread.
        preferencesUtility.setFullUnlocked(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingActivity.this, "Thanks for your support!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Every error code produces the same short toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SettingActivity.this, "fail to process purchase", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onDestroy() {
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase flow results go to the billing processor first; only results it does not handle
        // reach the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
