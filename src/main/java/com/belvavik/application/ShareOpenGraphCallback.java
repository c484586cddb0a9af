/*
 * Receives the outcome of a feed share dialog and reports it to the owning bridge under the
 * original request code as an fbconnect URL string.
 */
package com.belvavik.application;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class ShareOpenGraphCallback
    implements
    FacebookCallback<Sharer.Result>
{
    ShareOpenGraphCallback(ShareOpenGraphRunnable _runnable)
    {
        runnable = _runnable;
    }

    @Override
    public void onError(FacebookException exception)
    {
        Log.d(
            "EngineJNIFBConnect",
            String.format("Error: %s", exception.toString()));
        // An error reports failure with a null url, and the exception text is only logged.
        runnable.owner.reportDialogResult(
            false, null, runnable.requestCode);
    }

    @Override
    public void onSuccess(
        Sharer.Result result)
    {
        if (result.getPostId() == null)
        {
            runnable.owner.reportDialogResult(
                true, "fbconnect://success", runnable.requestCode);
        }
        else
        {
            String url = "fbconnect://success" +
                "?post_id=" + result.getPostId();
            runnable.owner.reportDialogResult(
                true, url, runnable.requestCode);
        }
    }

    @Override
    public void onCancel()
    {
        // As in the game request callback, a cancel reports true and is distinguished only by the
        // cancel URL.
        runnable.owner.reportDialogResult(
            true, "fbconnect://cancel", runnable.requestCode);
    }

    final ShareOpenGraphRunnable runnable;
}
