package com.bririzo.merp.ui.warehouse;

/**
 * The screen that SendReportPresenter posts a report from: it shows and hides the progress while
 * the message is sent, and gives the localized strings the message is built with.
 */
public interface SendReportView {

    void showLoading();

    void hideLoading();

    String getString(int resId);
}
