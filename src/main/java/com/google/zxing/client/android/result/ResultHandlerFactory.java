package com.google.zxing.client.android.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureContract;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Manufactures the result handler for a decoded barcode. The capture screen only reads the
 * handler's display contents and secure flag; the result screen offers the actions.
 */
public final class ResultHandlerFactory {

  private ResultHandlerFactory() {
  }

  public static ResultHandler makeResultHandler(CaptureContract.View view, Result rawResult) {
    return new ParsedResultHandler(view.getCaptureActivity(), ResultParser.parseResult(rawResult));
  }

  /**
   * A handler for any parsed result type; it offers no buttons of its own.
   */
  private static final class ParsedResultHandler extends ResultHandler {

    ParsedResultHandler(Activity activity, ParsedResult result) {
      super(activity, result);
    }

    @Override
    public int getButtonCount() {
      return 0;
    }

    @Override
    public int getButtonText(int index) {
      return 0;
    }

    @Override
    public void handleButtonPress(int index) {
    }

    @Override
    public int getDisplayTitle() {
      return 0;
    }
  }

}
