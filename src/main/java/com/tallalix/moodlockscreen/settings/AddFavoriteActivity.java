/*
 * Lets the user pick a gallery picture, crop it to the screen's size and save it as a favourite
 * row in the magazine content provider. onCreate prepares a time-named temp file under the
 * MyFavourity folder and launches a pick-and-crop request (code 100) that writes its output there.
 * onActivityResult shows the cropped image and fills favoriteItem from the file. The button row
 * then either saves at once with default texts, or first reveals title and content fields and
 * saves them on finish. Either save path inserts the row through saveFavorite and closes the
 * activity.
 */
package com.tallalix.moodlockscreen.settings;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallalix.moodlockscreen.R;
import com.tallalix.moodlockscreen.data.MagazineContract;
import com.tallalix.moodlockscreen.update.MagazineItem;
import com.tallalix.moodlockscreen.utils.AppUtil;

import java.io.File;
import java.util.Calendar;

public class AddFavoriteActivity extends Activity implements View.OnClickListener {
    private ImageView imageView;
    private int screenWidth;
    private int screenHeight;
    private File tempFile;
    private EditText titleEdit;
    private EditText contentEdit;
    private String tempFileName = null;
    private LinearLayout editButtonLayout;
    private LinearLayout editTextLayout;
    private Button startButton;
    private Button ignoreButton;
    private Button finishButton;
    private MagazineItem favoriteItem = new MagazineItem();

    /**
     * Copies the item's fields into a ContentValues keyed by the provider's column names and
     * inserts one new row. Nothing here looks for an existing row, so saving the same item twice
     * inserts two rows.
     */
    private void saveFavorite(MagazineItem favoriteItem) {
        ContentResolver resolver = getContentResolver();
        ContentValues v = new ContentValues();
        v.put("name", favoriteItem.getName());
        v.put("mgznpath", favoriteItem.getPath());
        v.put("mgznsize", favoriteItem.getSize());
        v.put("mgznislike", favoriteItem.getLiked());
        v.put("mgznwidth", favoriteItem.getWidth());
        v.put("mgznheight", favoriteItem.getHeight());
        v.put("mgzntitle", favoriteItem.getTitle());
        v.put("mgzncpname", favoriteItem.getCpName());
        v.put("mgzndownload", favoriteItem.getDownload());
        v.put("mgzncontenturi", favoriteItem.getContentUri());
        v.put("mgznpkgname", favoriteItem.getPkgName());
        v.put("mgzncontent", favoriteItem.getContent());
        v.put("mgzncategory", favoriteItem.getCategory());
        resolver.insert(MagazineContract.picInfoUri, v);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(" moodlog ", "requestCode: " + requestCode + " resultCode: " + resultCode);
        // Only request code 100 with RESULT_OK counts. A cancelled pick or any other result closes
        // the activity, and no row is saved.
        if (resultCode == RESULT_OK && requestCode == 100) {
            imageView.setVisibility(View.VISIBLE);
            Log.i("moodlog Uri.fromFile :", Uri.fromFile(tempFile) + "");
            // The cropped picture is read back from tempFile, where the picker was asked to write
            // it through the output extra.
            imageView.setImageDrawable(Drawable.createFromPath(tempFile.getAbsolutePath()));
            editButtonLayout.setVisibility(View.VISIBLE);
            favoriteItem.setLiked(1);
            favoriteItem.setName(tempFileName);
            // The size is the file length in bytes turned into text; for example, a 204800-byte
            // crop is stored as "204800".
            favoriteItem.setSize(tempFile.length()+"");
            favoriteItem.setPath(tempFile.getAbsolutePath());
            favoriteItem.setRemoved(false);
        } else {
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Swaps the button row for the title and content fields and shows the finish button;
            // nothing is saved until ignore or finish is tapped.
            case R.id.edit_start:
                editButtonLayout.setVisibility(View.GONE);
                editTextLayout.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.VISIBLE);
                break;

            case R.id.edit_ignore:
                favoriteItem.setTitle(getString(R.string.default_title));
                favoriteItem.setContent(getString(R.string.default_content));
                saveFavorite(favoriteItem);
                finish();
                break;

            case R.id.edit_finish:
                // Text is taken exactly as typed, so empty fields are saved as empty strings.
                favoriteItem.setTitle(titleEdit.getText().toString());
                favoriteItem.setContent(contentEdit.getText().toString());
                saveFavorite(favoriteItem);
                finish();
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_addfavorite);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size in pixels serves as both the crop aspect ratio and the output size. For
        // example, 1080x1920 asks for a 1080:1920 crop scaled to 1080x1920 pixels.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        editButtonLayout = (LinearLayout) findViewById(R.id.editbutton_Favorite);
        editTextLayout = (LinearLayout) findViewById(R.id.edittext_Favorite);
        titleEdit = (EditText) findViewById(R.id.edit_favorite_title);
        contentEdit = (EditText) findViewById(R.id.edit_favorite_content);
        imageView = (ImageView) findViewById(R.id.imageView);
        startButton = (Button) findViewById(R.id.edit_start);
        ignoreButton = (Button) findViewById(R.id.edit_ignore);
        finishButton = (Button) findViewById(R.id.edit_finish);

        titleEdit.getBackground().setAlpha(100);
        contentEdit.getBackground().setAlpha(200);

        startButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        String sdcardTempFilePath = AppUtil.getMoodLockPath(getApplicationContext(),
                "MyFavourity/");
        File temp = new File(sdcardTempFilePath);
        if (!temp.exists()) {
            temp.mkdir();
        }
        Log.i(" moodlog temp :", temp + "");
        // The name embeds the current time in milliseconds, for example tmp_pic_123456.jpg, so
        // separate launches write to different files.
        tempFileName = "tmp_pic_" + Calendar.getInstance().getTimeInMillis()
                + ".jpg";
        tempFile = new File(temp + "/", tempFileName);
        Log.i(" moodlog sdcardTempFile :", tempFile + "");

        // Asks the picker for an image and for a crop: output to tempFile, the screen's aspect and
        // size, and JPEG format. The answer returns to onActivityResult under request code 100.
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("output", Uri.fromFile(tempFile));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", screenWidth);
        intent.putExtra("aspectY", screenHeight);
        intent.putExtra("outputX", screenWidth);
        intent.putExtra("outputY", screenHeight);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 100);
    }
}
