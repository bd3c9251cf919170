/*
 * Three static helpers built on the caller's context. showInfo and showLoading make title-less
 * dialogs with transparent windows, and showPopup anchors a list under a view. Each one shows a
 * window, so the context must be an Activity.
 */
package cyvora.com.diya.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import cyvora.com.diya.R;

/**
 * Shared dialogs: the info popup, the loading dialog and the drop-down list.
 */
public class Util {

    /**
     * Shows the message in the popup_info dialog. Its yes button dismisses it.
     */
    public static void showInfo(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // requestFeature must come before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_info);
        // Back and the yes button both close the dialog.
        dialog.setCancelable(true);
        dialog.show();
        TextView txtMessage = dialog.findViewById(R.id.message);
        View txtYes = dialog.findViewById(R.id.yes);
        txtMessage.setText(message);
        txtYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a spinner the user cannot cancel and returns its dialog, which the caller dismisses.
     */
    public static Dialog showLoading(Context context) {
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // The content is only a ProgressBar, so with the transparent background just the spinner
        // is visible.
        dialog.setContentView(new ProgressBar(context));
        // Not cancellable, so only the caller's dismiss closes it; ServiceGenerator dismisses it
        // on both response and failure.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Drops the list down under view, as wide as the field. The picked entry goes into the field.
     */
    public static void showPopup(View view, final EditText editText, final ArrayList<String> list, Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's size comes from the PopupWindow below, not from
        // layout params.
        View popupView = layoutInflater.inflate(R.layout.popup_list, null);

        // getWidth is 0 until the field has been laid out; when called from a click it already has
        // been.
        final PopupWindow popupWindow = new PopupWindow(popupView, editText.getWidth(),
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        ListView listItem = popupView.findViewById(R.id.AuctionTimeList);
        listItem.setAdapter(new ArrayAdapter<String>(context, R.layout.list_week_month_new, list));
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field gets the entry exactly as listed, for example "Female".
                editText.setText(list.get(position));
                popupWindow.dismiss();
            }
        });
        // With a background set, a touch outside dismisses the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Shown below view, which can differ from editText; ManageProfileScreen passes the same
        // field for both.
        popupWindow.showAsDropDown(view);

        // Highlights the entry equal to the field's current text, ignoring case.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equalsIgnoreCase(editText.getText().toString())) {
                listItem.setSelection(i);
            }
        }
    }
}
