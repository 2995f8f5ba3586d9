package com.velvetro.metaexpensify;

import android.app.Application;
import android.os.Build;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.appsflyer.AppsFlyerLib;
import com.smartlook.sdk.smartlook.Smartlook;
import com.velvetro.metaexpensify.data.model.other.UserAgent;
import com.velvetro.metaexpensify.data.repository.AppRepository;
import com.velvetro.metaexpensify.di.component.AppComponent;
import com.velvetro.metaexpensify.di.component.DaggerAppComponent;

import io.intercom.android.sdk.Intercom;

import javax.inject.Inject;

/**
 * Builds the application's component and starts the SDKs before any activity runs. The SDK keys
 * are settings in res/values/settings.xml.
 */
public class MainApplication extends Application {
  @Inject AppRepository appRepository;

  private AppComponent appComponent;

  @Override
  public void onCreate() {
    super.onCreate();

    // MainActivity reaches Amplitude through Amplitude.getInstance(), so the component gets that
    // same instance.
    AmplitudeClient amplitudeClient = Amplitude.getInstance()
        .initialize(this, getString(R.string.amplitude_api_key))
        .enableForegroundTracking(this);
    AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
    appsFlyer.init(getString(R.string.appsflyer_dev_key), null, this);
    appsFlyer.start(this);
    Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
    Smartlook.setupAndStartRecording(getString(R.string.smartlook_api_key));

    // OkHttp accepts only printable ASCII in a header value.
    String userAgent = (getString(R.string.app_name) + " (Android " + Build.VERSION.RELEASE + "; "
        + Build.MODEL + ")").replaceAll("[^\\x20-\\x7E]", "?");
    appComponent = DaggerAppComponent.factory()
        .create(this, amplitudeClient, appsFlyer, new UserAgent(userAgent));
    appComponent.inject(this);
  }

  public AppComponent getAppComponent() {
    return appComponent;
  }
}
