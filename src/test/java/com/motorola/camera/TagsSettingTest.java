/*
 * Robolectric tests of the tag screens and of face tagging. The tag tests first build the camera
 * activity on the phone from PhoneSetup, since it sets up the shared settings read through
 * CamSetting.getCamSetting(). They then drive the tags screen, whose custom-tag field opens the
 * gallery's tag editor and stores the list the editor returns. The face tests open FaceRecognition
 * with a face tagging intent, name the face the detector shadow reports, and check that reopening
 * the same picture shows that name. The last test reads the stored faces back through the remove
 * screen's list.
 */
package com.motorola.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.motorola.Camera.CamSetting.CamSetting;
import com.motorola.Camera.CamSetting.TagSetting;
import com.motorola.Camera.FaceTag.FaceRecogDBAdapter;
import com.motorola.Camera.FaceTag.FaceRecognition;
import com.motorola.Camera.FaceTag.RemoveFaceData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TagsSettingTest {

    /**
     * Clicking the custom tag field must start the gallery's tag editor; its result is then
     * delivered by hand, with the given tags as an ArrayList under the key Tags.
     */
    private static void tagEditorReturns(TagsSetting screen, String... tags) {
        screen.findViewById(R.id.cusTagsText).performClick();
        Intent editor = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("com.motorola.gallery.TagEdit", editor.getComponent().getClassName());
        Shadows.shadowOf(screen).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("Tags", new ArrayList<String>(Arrays.asList(tags))));
    }

    @Test
    public void customTagsAreStoredAndReplaced() {
        // the camera screen sets up the settings the tag screens share
        PhoneSetup.setUp();
        // Built only for its effect on the shared settings; its controller is not kept.
        Robolectric.buildActivity(CameraActivity.class).setup();
        ActivityController<TagsSetting> ctl = Robolectric.buildActivity(TagsSetting.class).setup();
        TagsSetting screen = ctl.get();

        tagEditorReturns(screen, "family", "trip");
        assertEquals(Arrays.asList("family", "trip"), CamSetting.getCamSetting().getAllTags());

        // the editor's list replaces the stored one, so a dropped tag is removed
        tagEditorReturns(screen, "trip");
        assertEquals(Arrays.asList("trip"), CamSetting.getCamSetting().getAllTags());
        // The field is checked after a pause and resume, so it shows what the screen reads back
        // from the stored settings.
        ctl.pause().resume();
        assertEquals("trip", ((TextView) screen.findViewById(R.id.cusTagsText)).getText().toString());
        // With one tag stored, the remaining-tags text reads 4.
        assertEquals("4 tags remain", ((TextView) screen.findViewById(R.id.remCusTagsText)).getText().toString());
    }

    @Test
    public void tagSettingTurnsCustomTagsOffForTheTagsScreen() {
        PhoneSetup.setUp();
        Robolectric.buildActivity(CameraActivity.class).setup();
        TagSetting settings = Robolectric.buildActivity(TagSetting.class).setup().get();
        CheckBoxPreference custom = (CheckBoxPreference) settings.findPreference("Custom Tags");
        // The listener is called directly, as a user unchecking the box would trigger it; a true
        // return means the change is accepted.
        assertTrue(custom.getOnPreferenceChangeListener().onPreferenceChange(custom, Boolean.FALSE));
        assertFalse(CamSetting.getCamSetting().isKeyWordTagsOn());

        TagsSetting tags = Robolectric.buildActivity(TagsSetting.class).setup().get();
        // With custom tags off, the tags screen disables the field that opens the editor.
        assertFalse(tags.findViewById(R.id.cusTagsText).isEnabled());
    }

    @Test
    public void faceTaggingOpensOnAPictureAndDiscardCloses() {
        Uri picture = MultishotPostViewTest.picture("shot.jpg");
        // the post-multishot screen asks for face tagging of a shot; the type comes from the media store
        Intent tagging = new Intent("com.motorola.intent.action.FACETAGGING").putExtra("sampleSize", 0);
        // The MIME type comes from the media store, so resolveActivity can match the intent
        // against FaceRecognition's intent filter in the manifest.
        tagging.setDataAndType(picture, RuntimeEnvironment.getApplication().getContentResolver().getType(picture));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tagging, 0);
        assertEquals(FaceRecognition.class.getName(), target.activityInfo.name);

        FaceRecognition screen = Robolectric.buildActivity(FaceRecognition.class, tagging).setup().get();
        screen.findViewById(R.id.discard_fb).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The name field face tagging puts on the picture's face. */
    private static EditText faceTag(FaceRecognition screen) {
        ViewGroup picture = (ViewGroup) screen.findViewById(R.id.image_layout);
        // Relies on the name field being the last child of the image layout.
        return (EditText) picture.getChildAt(picture.getChildCount() - 1);
    }

    @Test
    @Config(shadows = FaceDetectorDriver.class)
    public void aFaceNamedInFaceTaggingIsKnownAgain() throws Exception {
        // Registers the face service binder so that FaceRecognition's bind to that component
        // succeeds.
        PhoneSetup.installFaceService();
        // Makes the detector shadow report one face for the picture.
        FaceDetectorDriver.sFaces = new float[] { 160, 100, 40 };
        // Gives the data directory free-space stats, so a space check there finds room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        // PhoneSetup.picture writes a real 320 by 240 JPEG, so the screen has an image to decode.
        Intent tagging = new Intent("com.motorola.intent.action.FACETAGGING", PhoneSetup.picture("face1.jpg"))
                .putExtra("sampleSize", 0);

        ActivityController<FaceRecognition> ctl = Robolectric.buildActivity(FaceRecognition.class, tagging).setup();
        // A face that is not known yet shows the unknown text as a hint, not as its text.
        assertEquals(ctl.get().getString(R.string.Text_Unknown), faceTag(ctl.get()).getHint().toString());
        faceTag(ctl.get()).setText("Ann");
        ctl.get().findViewById(R.id.save_fb).performClick();
        assertTrue(ctl.get().isFinishing());
        // The first screen is torn down fully before the second opens, so the name shown next has
        // to come from what was saved.
        ctl.pause().stop().destroy();

        // the face is recognised in the picture and shown with its name
        FaceRecognition again = Robolectric.buildActivity(FaceRecognition.class, tagging).setup().get();
        assertEquals("Ann", faceTag(again).getText().toString());
    }

    @Test
    public void removeFaceDataListsTheStoredFaceTags() {
        // The adapter's table is written directly; removing face 1 leaves only Bob, and the list
        // must match that.
        FaceRecogDBAdapter db = new FaceRecogDBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.insertFace(1, "Ann");
        db.insertFace(2, "Bob");
        db.removeFace(1);
        db.close();

        ListAdapter list = Robolectric.buildActivity(RemoveFaceData.class).setup().get().getListAdapter();
        assertEquals(1, list.getCount());
        assertEquals("Bob", list.getItem(0));
    }
}
