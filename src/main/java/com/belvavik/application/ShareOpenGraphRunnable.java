/*
 * Shows the share dialog for the Open Graph content built by EngineJNIFBConnect.dialog, running on
 * the UI thread and connecting the dialog to a ShareOpenGraphCallback through the bridge's shared
 * callback manager.
 */
package com.belvavik.application;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.widget.ShareDialog;

class ShareOpenGraphRunnable
    implements Runnable
{
    ShareOpenGraphRunnable(
        EngineJNIFBConnect _owner,
        int _requestCode,
        ShareOpenGraphContent _shareOpenGraphContent)
    {
        owner = _owner;
        requestCode = _requestCode;
        content = _shareOpenGraphContent;
    }

    @Override
    public void run()
    {
        FacebookDialogBase<ShareContent,
            Sharer.Result> shareDialog =
            new ShareDialog(owner.activity);
        // A new dialog and callback are made on each run, and the callback is registered before
        // show so the outcome routed through callbackManager reaches it.
        shareDialog.registerCallback(
            owner.callbackManager, new ShareOpenGraphCallback(this));
        shareDialog.show(content);
    }

    final EngineJNIFBConnect owner;
    final int requestCode;
    final ShareOpenGraphContent content;
}
