/*
 * Saves a base64 logo image as a PNG in the app's private files. It records the file name and
 * write date in preferences and removes the earlier logo file when the name changes. deleteLogo
 * removes the current file and clears both preferences.
 */
package com.bririzo.merp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bririzo.merp.ui.warehouse.model.Company;
import com.bririzo.merp.ui.warehouse.model.MerpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CustomLogoHelper {

    public static void saveLogo(Context context, ArrayList<MerpConfig> configs) {
        if (ValueHelper.isEmpty(configs)) {
            return;
        }
        // The first config supplies the image and the write date, and the second config supplies
        // the file name.
        saveCustomLogo(context, configs.get(0).getValue(),
                configs.get(0).getWriteDate(), configs.get(1).getValue());
    }

    public static void saveLogo(Context context, Company company) {
        saveCustomLogo(context, company.getFieldLogotypeFile(), company.getWriteDate(), "logo.png");
    }


    private static void saveCustomLogo(Context context, String base64Image, String writeDate, String logoName) {
        // An empty image skips writing the file but still updates the stored name and date.
        if (!base64Image.isEmpty()){
            byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            // Any exception while writing, including a null bitmap from bytes that cannot be
            // decoded, is printed and swallowed, and the preferences are updated anyway.
            try {
                FileOutputStream fileOut = context.openFileOutput(logoName, Context.MODE_PRIVATE);
                // PNG is lossless, so the quality value of 100 has no effect.
                decodedImage.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
                fileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String oldLogoName = ErpPreference.getLogoName(context);
        // An old file with the same name was just overwritten, so only a file with a different
        // name is deleted.
        if (!ValueHelper.isEmpty(oldLogoName) && !oldLogoName.equals(logoName)) {
            File oldLogo = new File(context.getFilesDir(), oldLogoName);
            oldLogo.delete();
        }
        ErpPreference.setLogoName(context, logoName);
        ErpPreference.setLogoWriteDate(context, writeDate);
    }

    public static void deleteLogo(Context context) {
        String oldLogoName = ErpPreference.getLogoName(context);
        if (!ValueHelper.isEmpty(oldLogoName)) {
            try {
                File oldLogo = new File(context.getFilesDir(), oldLogoName);
                oldLogo.delete();
            } catch (Exception ignored) {}
        }
        ErpPreference.setLogoName(context, "");
        ErpPreference.setLogoWriteDate(context, "");
    }
}
