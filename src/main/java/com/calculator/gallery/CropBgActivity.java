/*
 * Loads the image whose path arrives in the "path" extra, lets the user crop it at a fixed 5:8
 * aspect ratio, and saves the crop as lock_bg.jpg in the app's private files directory. Decoding
 * runs on an AsyncTask behind a progress dialog. The CropView is added only once the bitmap is
 * ready, so the save menu item does nothing until then. Saving runs on a second AsyncTask and,
 * unless that task is cancelled, returns RESULT_OK and closes the screen.
 */
package com.calculator.gallery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applock.tools.hide.photo.video.gallerylock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CropView;

public class CropBgActivity extends BaseActivity
{

    /**
     * Null until the background load succeeds; onOptionsItemSelected checks it before cropping.
     */
    CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_bg);

        getActionBarCompat().setDisplayHomeAsUpEnabled(true);

        new AsyncTask<Void, Void, Bitmap>()
        {

            ProgressDialog progressDialog = new ProgressDialog(CropBgActivity.this);

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressDialog.setMessage("please wait..");
                progressDialog.show();
            }

            @Override
            protected Bitmap doInBackground(Void... params)
            {

                // The bitmap is loaded within the screen width and the screen height minus 100 px.
                // A null result means the image could not be read.
                return AppUtils.loadBitmap(getIntent().getStringExtra("path"), AppUtils.screenWidth, AppUtils.screenHeight - 100);
            }

            @Override
            protected void onPostExecute(Bitmap result)
            {
                super.onPostExecute(result);
                progressDialog.dismiss();

                // A null bitmap closes the screen without setting any result.
                if (result == null)
                {
                    Toast.makeText(getApplicationContext(), "could not find image",
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                {
                    // Created in code and laid over the inflated content with addContentView,
                    // filling the window.
                    cropView = new CropView(getApplicationContext());
                    cropView.setImageBitmap(result);
                    cropView.setBackgroundColor(Color.BLACK);
                    // With a fixed 5:8 ratio, a crop 500 px wide is always 800 px tall.
                    cropView.setAspectRatio(5, 8);
                    cropView.setFixedAspectRatio(true);

                    addContentView(cropView,
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }

        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.crop_bg, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        else if (id == R.id.action_save && cropView != null)
        {
            // Saving before the image has loaded is ignored, because cropView is still null then.
            saveBackground(cropView.getCroppedImage());
        }

        return super.onOptionsItemSelected(item);
    }

    public void saveBackground(final Bitmap bitmap)
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    FileOutputStream out = new FileOutputStream(new File(
                            getFilesDir() + "/lock_bg.jpg"));
                    // Quality 100 asks for the least JPEG compression. If compress fails, the task
                    // is cancelled, so onPostExecute is skipped and the screen stays open; the
                    // stream is still closed.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out))
                        cancel(false);
                    out.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                    // An IOException, for example when the file cannot be opened, also cancels the
                    // task, so no RESULT_OK is sent.
                    cancel(false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Runs only when the task was not cancelled, telling the caller that a new
                // background file was written.
                setResult(Activity.RESULT_OK);
                finish();
            }


            @Override
            protected void onPreExecute()
            {
                Toast.makeText(CropBgActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
            }

        }.execute();

    }
}
