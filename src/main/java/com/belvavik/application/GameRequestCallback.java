/*
 * Receives the outcome of a game request dialog and reports it to the owning bridge under the
 * original request code, encoding the result as an fbconnect URL string.
 */
package com.belvavik.application;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

class GameRequestCallback
    implements
    FacebookCallback<GameRequestDialog.Result>
{
    GameRequestCallback(GameRequestRunnable _runnable)
    {
        runnable = _runnable;
    }

    @Override
    public void onError(FacebookException exception)
    {
        Log.d(
            "EngineJNIFBConnect",
            String.format("Error: %s", exception.toString()));
        // An error reports failure with a null url; the exception text goes only to logcat.
        runnable.owner.reportDialogResult(
            false, null, runnable.requestCode);
    }

    @Override
    public void onSuccess(
        GameRequestDialog.Result result)
    {
        // A success without a request id is reported exactly like a user cancel.
        if (result.getRequestId() == null)
        {
            runnable.owner.reportDialogResult(
                true, "fbconnect://cancel", runnable.requestCode);
        }
        else
        {
            String url = "fbconnect://success" +
                "?request=" + result.getRequestId();
            for (int i = 0; i < result.getRequestRecipients().size(); i += 1)
                url += "&to[" + i + "]=" + result.getRequestRecipients().get(i);
            runnable.owner.reportDialogResult(
                true, url, runnable.requestCode);
        }
    }

    @Override
    public void onCancel()
    {
        // A cancel still reports success as true; native code can tell it apart only by the cancel
        // URL.
        runnable.owner.reportDialogResult(
            true, "fbconnect://cancel", runnable.requestCode);
    }

    final GameRequestRunnable runnable;
}
