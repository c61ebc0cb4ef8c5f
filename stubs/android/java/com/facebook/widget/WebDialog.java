// Stand-in for the Facebook SDK 3.x widget.WebDialog and its FeedDialogBuilder: the feed dialog
// shows the story (name, description, link) with "Post" and "Cancel" buttons. "Post" completes
// with a Bundle holding "post_id" (<user id>_<n>); "Cancel" or Back completes with a
// FacebookOperationCanceledException. Nothing is sent to Facebook.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.StandInAccount;

public class WebDialog extends Dialog {

    private static int postCount;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private OnCompleteListener onCompleteListener;

    WebDialog(Context context, Bundle parameters) {
        super(context);
        setTitle("Facebook");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String key : new String[] {"name", "description", "link"}) {
            TextView text = new TextView(context);
            text.setText(parameters.getString(key));
            layout.addView(text);
        }
        Button post = new Button(context);
        post.setText("Post");
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                values.putString("post_id", StandInAccount.user().getId() + "_" + (++postCount));
                complete(values, null);
                dismiss();
            }
        });
        layout.addView(post);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel the listener gets an empty Bundle here, whereas the SDK passes null
                // values along with the exception.
                complete(new Bundle(), new FacebookOperationCanceledException("User canceled the dialog"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (onCompleteListener != null) {
            onCompleteListener.onComplete(values, error);
        }
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters;
        private OnCompleteListener listener;

        /**
         * The session is ignored here, while the SDK's builder takes its access token for the
         * dialog and throws when the session is not open.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(context, parameters);
            dialog.onCompleteListener = listener;
            return dialog;
        }
    }
}
