/*
 * Shows a vehicle shared with the user in read-only form. Setup configures the up button and
 * title, finds the edit texts, and then init fills them from a SharedVehicle passed as the
 * "SHARED_VEHICLE" intent extra.
 */
package za.co.sylario.netstar.safeandsound.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.SafeAndSoundApplication;
import za.co.sylario.netstar.safeandsound.model.SharedVehicle;
import za.co.sylario.netstar.safeandsound.utility.DrawableUtility;

/**
 * View vehicle (Vehicle Management) activity view deals with user input for managing received vehicles
 */
public class ViewVehicleInfoActivity extends BaseActivity {

    EditText mOwnerNameEditText;
    EditText mOwnerSurnameEditText;
    EditText mRegNumberEditText;
    EditText mMakeEditText;
    EditText mModelEditText;
    SharedVehicle mSharedVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shared_vehicle_info;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // On API 21 and above, finishAfterTransition lets an exit transition play before closing,
        // and older versions just finish. The event still reaches super.
        if (item.getItemId() == android.R.id.home) {
            // Handle the up navigation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public SafeAndSoundApplication getSafeAndSoundApplication() {
        // Only delegates to the base implementation.
        return super.getSafeAndSoundApplication();
    }

    @Override
    protected void onSetControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(DrawableUtility.getTintedDrawable(this.getApplicationContext(), R.drawable.ic_action_navigation_arrow_back, R.color.button_text_color));
            actionBar.setTitle(R.string.title_vehicle_information);
        }

        mOwnerNameEditText = (EditText) findViewById(R.id.OwnerNameEditText);
        mOwnerSurnameEditText = (EditText) findViewById(R.id.OwnerSurnameEditText);
        mRegNumberEditText = (EditText) findViewById(R.id.RegNumberEditText);
        mMakeEditText = (EditText) findViewById(R.id.MakeEditText);
        mModelEditText = (EditText) findViewById(R.id.ModelEditText);

        init();
    }

    private void init() {
        Intent intent = getIntent();

        if (intent != null) {
            // The extra must be present. Without it mSharedVehicle is null and the next line
            // throws NullPointerException.
            mSharedVehicle = (SharedVehicle) intent.getSerializableExtra("SHARED_VEHICLE");

            // String.valueOf writes a null owner name or surname as the text "null" rather than
            // throwing.
            mOwnerNameEditText.setText(String.valueOf(mSharedVehicle.getOwner().getName()));
            mOwnerSurnameEditText.setText(String.valueOf(mSharedVehicle.getOwner().getSurname()));

            // Registration, make and model are set as returned. setText with null shows an empty
            // field.
            mRegNumberEditText.setText(mSharedVehicle.getVehicle().getRegistration());
            mMakeEditText.setText(mSharedVehicle.getVehicle().getMake());
            mModelEditText.setText(mSharedVehicle.getVehicle().getModel());
        }

    }
}
