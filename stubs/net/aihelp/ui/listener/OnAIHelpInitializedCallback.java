// Stand-in for AIHelp customer support (a support service that can't be had here): told when the SDK is initialised.
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
