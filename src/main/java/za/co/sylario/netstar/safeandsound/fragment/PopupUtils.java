/*
 * Shows a popup centred over the given activity with a close button and two image buttons, each of
 * which opens an app-store listing page through an ACTION_VIEW intent.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import za.co.sylario.netstar.safeandsound.R;

public class PopupUtils {
    public static void showPopup(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent ignores the layout's own root parameters, so the popup's
        // size comes from the WRAP_CONTENT values given to the PopupWindow.
        View popup_view = inflater.inflate(R.layout.update_popup, null);

        PopupWindow popupWindow = new PopupWindow(
                popup_view,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        ImageButton btnClose = popup_view.findViewById(R.id.ivClose);
        ImageView btnDownload = popup_view.findViewById(R.id.ivdownloadimge);
        ImageView btnDownload2 = popup_view.findViewById(R.id.ivdownloadimge2);

        // Shown centred relative to the activity's decor view, so the activity window must already
        // be available.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Close only dismisses; the two store buttons leave the popup open after starting their
        // activity.
        btnClose.setOnClickListener(v -> popupWindow.dismiss());
        btnDownload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web address hands it to whichever installed app handles that
                // address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://apps.apple.com/us/app/mynetstar/id1629057326"));
                context.startActivity(intent);
            }
        });
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=za.co.netstar.my.twa"));
                context.startActivity(intent);
            }
        });

    }
}
