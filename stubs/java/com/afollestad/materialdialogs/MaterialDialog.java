/*
 * Stand-in for the material-dialogs library, which no registry serves: a real dialog built on
 * android.app.AlertDialog, with only the members this app calls.
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ScrollView;

/**
 * Unlike the library, where MaterialDialog is itself a Dialog, this class only wraps a platform
 * AlertDialog, which Robolectric's ShadowAlertDialog finds.
 */
public class MaterialDialog {
    private final AlertDialog dialog;

    private MaterialDialog(final Builder builder) {
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context);
        if (builder.title != 0) {
            alert.setTitle(builder.title);
        }
        if (builder.content != null) {
            alert.setMessage(builder.content);
        }
        if (builder.customView != null) {
            View view = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(view);
                view = scrollView;
            }
            alert.setView(view);
        }
        // Only a positive button is built here; the library also offers neutral and negative
        // buttons.
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (builder.onPositive != null) {
                        builder.onPositive.onClick(MaterialDialog.this, DialogAction.POSITIVE);
                    }
                }
            });
        }
        dialog = alert.create();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private int title;
        private CharSequence content;
        private View customView;
        private boolean wrapInScrollView;
        private CharSequence positiveText;
        private SingleButtonCallback onPositive;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.title = titleRes;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog materialDialog = new MaterialDialog(this);
            materialDialog.dialog.show();
            return materialDialog;
        }
    }
}
