/*
 * Shows a full-screen image, locked to landscape on tablets and portrait on phones; tapping it
 * opens a web page in the browser and closes this activity.
 */
package nl.bririlio.fashionchick.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import nl.bririlio.fashionchick.R;
import nl.bririlio.fashionchick.utils.DeviceUtil;

public class ShutdownActivity extends AppCompatActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(DeviceUtil.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.activity_shutdown);
    findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        goToWeb();
      }
    });
  }

  private void goToWeb() {
    Intent webIntent = new Intent(Intent.ACTION_VIEW);
    // The link carries utm query parameters that attribute the visit to this screen.
    webIntent.setData(Uri.parse("http://www.storefront.example/?utm_source=androidapp&utm_campaign=killtheappimage"));
    startActivity(webIntent);

    // Finishing after handing off to the browser keeps this screen out of the back stack.
    finish();
  }
}
