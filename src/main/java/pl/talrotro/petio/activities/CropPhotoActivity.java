package pl.talrotro.petio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

import pl.talrotro.androidcommons.utils.BitmapUtils;
import pl.talrotro.androidcommons.views.CircleCropView;
import pl.talrotro.petio.R;

/**
 * Picks a photo, lets the user place the circle on it and returns the cropped round bitmap in the
 * "data" extra.
 */
public class CropPhotoActivity extends Activity {
    private static final int RC_PICK_PHOTO = 1;
    private static final int PHOTO_SIZE = 1024;

    private CircleCropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_photo);
        cropView = (CircleCropView) findViewById(R.id.crop_view);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("data", cropView.getCroppedBitmap()));
                finish();
            }
        });

        if (savedInstanceState == null)
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC_PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_PICK_PHOTO)
            return;
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        try {
            cropView.setBitmap(BitmapUtils.loadBitmap(this, data.getData(), PHOTO_SIZE));
        } catch (IOException e) {
            Toast.makeText(this, R.string.err_general_message, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
