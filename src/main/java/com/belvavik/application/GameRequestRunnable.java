/*
 * Shows a game request dialog for prepared content on the UI thread, posted there by
 * EngineJNIFBConnect.dialog, and wires the dialog's result to a GameRequestCallback through the
 * bridge's shared callback manager.
 */
package com.belvavik.application;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

class GameRequestRunnable
    implements Runnable
{
    GameRequestRunnable(
        EngineJNIFBConnect _owner,
        int _requestCode,
        GameRequestContent _content)
    {
        owner = _owner;
        requestCode = _requestCode;
        content = _content;
    }

    @Override
    public void run()
    {
        FacebookDialogBase<GameRequestContent,
            GameRequestDialog.Result> dialog =
            new GameRequestDialog(owner.activity);
        // The callback is registered before show, so the result, which arrives later through the
        // activity result forwarded to callbackManager, has a receiver.
        dialog.registerCallback(owner.callbackManager,
                     new GameRequestCallback(GameRequestRunnable.this));
        dialog.show(content);
    }

    /**
     * owner and requestCode are read by GameRequestCallback when it reports.
     */
    final EngineJNIFBConnect owner;
    final int requestCode;
    final GameRequestContent content;
}
