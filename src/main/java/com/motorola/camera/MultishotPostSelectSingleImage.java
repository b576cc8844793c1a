package com.motorola.Camera;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one picture of a multishot burst, the Uri given as "com.motorola.Camera.selectedImage". */
public class MultishotPostSelectSingleImage extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("com.motorola.Camera.selectedImage");
        ImageView image = new ImageView(this);
        image.setImageURI(uri);
        setContentView(image);
    }
}
