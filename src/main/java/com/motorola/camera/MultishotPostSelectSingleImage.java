/*
 * Shows one picture of a multishot burst with one button per action and reports the chosen action
 * to the caller. onCreate builds the layout in code and tags each button with its action code as
 * the view id; onClick reads that id back, starts the matching activity or deletes the picture,
 * then sets the result and finishes.
 */
package com.motorola.Camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows one picture of a multishot burst (the Uri in "com.motorola.Camera.selectedImage") with
 * upload, share, set-as and delete. The chosen action goes back to the post view as the result
 * extra "com.motorola.Camera.Multishot": 4 upload, 6 share, 7 set as, 8 delete.
 */
public class MultishotPostSelectSingleImage extends Activity implements View.OnClickListener {
    static final String EXTRA_ACTION = "com.motorola.Camera.Multishot";
    static final int ACTION_UPLOAD = 4;
    static final int ACTION_SHARE = 6;
    static final int ACTION_SET_AS = 7;
    static final int ACTION_DELETE = 8;

    private Uri mUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture's Uri, used both for the image view and for every action.
        mUri = getIntent().getParcelableExtra("com.motorola.Camera.selectedImage");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageURI(mUri);
        // Height 0 with weight 1 makes the image fill the space the button row leaves.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        addButton(buttons, R.string.gena_upload, ACTION_UPLOAD);
        addButton(buttons, R.string.sendImage, ACTION_SHARE);
        addButton(buttons, R.string.setImage, ACTION_SET_AS);
        addButton(buttons, R.string.delete, ACTION_DELETE);
        layout.addView(buttons);
        setContentView(layout);
    }

    private void addButton(LinearLayout parent, int text, int action) {
        Button button = new Button(this);
        button.setText(text);
        // The action code doubles as the view id, which is how onClick tells the buttons apart.
        button.setId(action);
        button.setOnClickListener(this);
        parent.addView(button);
    }

    public void onClick(View v) {
        int action = v.getId();
        // Upload, share and set as only launch another activity; this one finishes right after,
        // without waiting for it.
        switch (action) {
        case ACTION_UPLOAD:
            startActivity(new Intent("com.motorola.Camera.ONLINE_ALBUM_UPLOAD").setDataAndType(mUri, "image/*"));
            break;
        case ACTION_SHARE:
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, mUri), getString(R.string.sendImage)));
            break;
        case ACTION_SET_AS:
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(mUri, "image/jpeg"),
                    getString(R.string.setImage)));
            break;
        case ACTION_DELETE:
            // Removes the picture through the content resolver at once, before the result is sent.
            getContentResolver().delete(mUri, null, null);
            break;
        }
        // Every click, delete included, returns RESULT_OK with the action code, for example 8
        // after a delete.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACTION, action));
        finish();
    }
}
