/*
 * Draws a view into a PNG in the app's external Pictures directory and then tries to add it to the
 * system gallery; the return value reflects only the PNG write.
 */
package com.example.universalsdk.Utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把View截图保存为图片（注册成功后保存账号密码）
 */
public class SaveBitMap {

    /**
     * 截图存为PNG：应用外部存储的 Pictures 目录，并尝试加入系统相册
     * @return 是否保存成功
     */
    public boolean SaveBitmapFromView(View view, Activity activity) {
        try {
            // A view that has not been laid out has zero size, so it is measured without limits
            // and laid out at its natural size before drawing.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
            // Still empty after measuring means there is nothing to draw.
            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // getExternalFilesDir returns null when shared storage is unavailable; this
            // app-specific directory needs no storage permission from API 19 on.
            File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null || (!dir.exists() && !dir.mkdirs())) {
                return false;
            }
            // A millisecond timestamp in the name keeps each save from overwriting the previous
            // one.
            File file = new File(dir, "account_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 is ignored.
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            //加入相册，失败不影响结果
            try {
                // insertImage writes a second copy into the gallery; any failure there is
                // swallowed, so the result depends only on the file above.
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, file.getName(), null);
            } catch (Exception ignored) {
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }
}
