// Stand-in for the uCrop image cropper, which can't be had here: only the members the app calls.
// UCropActivity writes the image it was given to the destination and answers with its URI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
  public static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
  public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

  private final Uri source;
  private final Uri destination;

  private UCrop(Uri source, Uri destination) {
    this.source = source;
    this.destination = destination;
  }

  public static UCrop of(Uri source, Uri destination) {
    return new UCrop(source, destination);
  }

  public void start(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, UCropActivity.class)
        .putExtra(EXTRA_INPUT_URI, source)
        .putExtra(EXTRA_OUTPUT_URI, destination);
    activity.startActivityForResult(intent, requestCode);
  }

  public static Uri getOutput(Intent result) {
    return result.getParcelableExtra(EXTRA_OUTPUT_URI);
  }
}
