/*
 * Downloads the app's remote configuration in a background task. It first fetches a localization
 * JSON chosen by the compiled system target. It then fetches a residential config from the
 * localization's defaultURL, and also a business config from its serverURL when the current
 * service is Business. Each config's configuration, errorMessages and titleMessages objects become
 * maps inside a TVCConfiguration stored on the middleware singleton, and the business one falls
 * back to the residential one. Residential and business JSON are cached in private files and
 * reused when a later download fails for reasons other than a timeout. After a successful load the
 * task refreshes the EULA and privacy texts when the server version in shared preferences is
 * newer, checks the app version against permissibleVersions, and reports to the setup listener.
 */
package com.solvolia.cox.tvconnect.middleware.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddleware;
import com.solvolia.cox.tvconnect.middleware.CTVCMiddlewareInterface;
import com.solvolia.cox.tvconnect.middleware.CompilationTargetInterface;
import com.solvolia.cox.tvconnect.middleware.R;
import com.solvolia.cox.tvconnect.middleware.error.NDSError;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorCode;
import com.solvolia.cox.tvconnect.middleware.error.NDSErrorHelper;
import com.solvolia.cox.tvconnect.middleware.interfaces.ApplicationSettingsProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * targetSystem, read unqualified in the constructor, can only come from an implemented interface,
 * because the class extends nothing but Object.
 */
public class RemoteConfigManager implements ApplicationSettingsProvider, CompilationTargetInterface {
    private static final String TAG = RemoteConfigManager.class.getName();

    /**
     * Application context used for private files, shared preferences, string resources, the
     * package manager and the content resolver.
     */
    private Context context;
    /**
     * Localization JSON URL chosen once in the constructor from the compiled system target; null
     * when the target matches no branch.
     */
    private String localizationURL;
    private CTVCMiddleware middleware;
    /**
     * Setup listener shared by setupConfig, removeSetupCallback and the task's onPostExecute; it
     * is read when the task finishes, not captured when it starts.
     */
    private CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface callback;

    /**
     * Private file names under which the residential and business JSON are cached for reuse when a
     * later download fails; the localization JSON is never cached.
     */
    private static final String RESIDENTIAL_CONFIG_FILENAME = "residentialconfig.json";
    private static final String BUSINESS_CONFIG_FILENAME = "businessconfig.json";

    /**
     * Each System or Duke target maps to its own config string resource, and the middleware
     * singleton is kept for every later read and store of configuration.
     */
    public RemoteConfigManager(Context context) {
        this.context = context;
        if (targetSystem == SYSTEM.System4) {
            localizationURL = context.getString(R.string.sys4_config);
        } else if (targetSystem == SYSTEM.System3) {
            localizationURL = context.getString(R.string.sys3_config);
        } else if (targetSystem == SYSTEM.System2) {
            localizationURL = context.getString(R.string.sys2_config);
        } else if (targetSystem == SYSTEM.System1) {
            localizationURL = context.getString(R.string.sys1_config);
        } else if (targetSystem == SYSTEM.Duke1) {
            localizationURL = context.getString(R.string.duke1_config);
        } else if (targetSystem == SYSTEM.Duke2) {
            localizationURL = context.getString(R.string.duke2_config);
        } else {
            //Invalid compilation target
            localizationURL = null;
        }

        middleware = CTVCMiddleware.getInstance();
    }

    /**
     * Rebuilds a cached JSON by concatenating the file's lines without their terminators, which
     * still parses because JSON needs no line breaks between tokens and allows none inside
     * strings. Returns null for a null or empty name, which is why the uncached localization
     * download has no fallback, and also when the file is absent or its text does not parse.
     */
    private JSONObject restoreConfigFromDisk(String filename) {
        JSONObject jsonObject = null;
        if (filename == null || filename.isEmpty()) {
            return null;
        }
        Log.i(TAG, "Restoring config from disk -> " + filename);

        StringBuffer storedString = new StringBuffer();
        try {
            FileInputStream fis = this.context.openFileInput(filename);
            DataInputStream dataIO = new DataInputStream(fis);
            String strLine;

            while ((strLine = dataIO.readLine()) != null) {
                storedString.append(strLine);
            }

            jsonObject = new JSONObject(storedString.toString());
            fis.close();
            dataIO.close();
        } catch (IOException | JSONException e1) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Overwrites the named private file with the JSON's text; failures are only printed, so the
     * caller goes on with the freshly downloaded object either way.
     */
    private void saveConfigToDisk(JSONObject jsonObj, String fileName) {
        Log.i(TAG, "Saving config to disk -> " + fileName);
        try {
            FileOutputStream fos = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(jsonObj.toString().getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches and parses a JSON document and caches it when a file name is given. A connect or
     * socket timeout yields null with no cache lookup. Any other protocol, I/O, parse or runtime
     * failure returns the last cached copy for that file name. For example, a non-JSON body from
     * the residential URL returns the parsed residentialconfig.json from the previous good run, or
     * null on a first run.
     */
    private JSONObject downloadConfig(String url, String fileName) {
        Log.i(TAG, "downloading the config URL-> " + url + "  fileName to save -> " + fileName);
        JSONObject jsonData = null;
        try {
            HttpResponse response = CoxHttpClient.getData(url);
            String data = EntityUtils.toString(response.getEntity());
            jsonData = new JSONObject(data);
            if (fileName != null && !fileName.isEmpty()) {
                saveConfigToDisk(jsonData, fileName);
            }
        } catch (ConnectTimeoutException e) {
            Log.e("CTVC", "Connection timeout fetching config.json");
            jsonData = null;
        } catch (SocketTimeoutException e) {
            Log.e("CTVC", "Socket timeout fetching config.json");
            jsonData = null;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            jsonData = restoreConfigFromDisk(fileName);
        } catch (IOException e1) {
            e1.printStackTrace();
            jsonData = restoreConfigFromDisk(fileName);
        } catch (JSONException je) {
            Log.e("CTVC", "Error parsing json response");
            jsonData = restoreConfigFromDisk(fileName);
            je.printStackTrace();
        } catch (Exception ex) {
            jsonData = restoreConfigFromDisk(fileName);
            ex.printStackTrace();
        }

        return jsonData;
    }

    /**
     * Returns the named child object, or null when it is missing or not an object; that null flows
     * on as a null map in the configuration.
     */
    private JSONObject getJsonObject(JSONObject rootJson, String property) {
        JSONObject jsonObj = null;
        try {
            jsonObj = rootJson.getJSONObject(property);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to get JSON Object property");
        }

        return jsonObj;
    }

    /**
     * Builds a TVCConfiguration from the three sections; a missing section becomes a null map
     * whose lookups go straight to the fallback, and the genres map is always null here. A null
     * document yields null, which both configuration getters' callers treat as a failed load.
     */
    private TVCConfiguration loadJson(JSONObject jsonObj, TVCConfiguration residential, String configType, String busnType,
                                      String busnName) {
        if (jsonObj == null) {
            return null;
        }

        Log.i(TAG, "Parsing Config");
        JSONObject configObj = getJsonObject(jsonObj, "configuration");
        JSONObject erroObj = getJsonObject(jsonObj, "errorMessages");
        JSONObject titleObj = getJsonObject(jsonObj, "titleMessages");
        Map<String, Object> prefConfig = parse(configObj);
        Map<String, Object> errMsgMap = parse(erroObj);
        Map<String, Object> errTitleMap = parse(titleObj);
        return new TVCConfiguration(configType, residential, prefConfig, errMsgMap, errTitleMap, null,
                busnType, busnName);
    }

    /**
     * Converts a JSONObject to plain Java collections by serializing it to text and reading it
     * back with Jackson into a Map. Jackson's untyped binding turns nested objects into maps,
     * arrays into ArrayList and strings into String, which the casts in checkVersion and
     * doInBackground rely on. Null input or a parse failure yields null.
     */
    private Map<String, Object> parse(JSONObject json) {
        Log.i(TAG, "parse Json object -> " + json);
        if (json == null) {
            return null;
        }

        JsonFactory f = new JsonFactory();
        try {
            JsonParser jp = f.createJsonParser(json.toString());
            ObjectMapper mapper = new ObjectMapper();

            return mapper.readValue(jp, new TypeReference<Map<String, Object>>() {
            });
        } catch (JsonParseException e) {
            Log.e(TAG, "Error in parsing JSON");
            e.printStackTrace();

        } catch (IOException e) {
            Log.e(TAG, "Error in parsing JSON");
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Reads the whole response body into memory in 4096-byte chunks, then writes it to the private
     * file named by the euladir resource. A null URL makes the URL constructor throw
     * MalformedURLException, so the method returns before any file is opened.
     */
    private void downloadEula(String inputUrl) {
        Log.i(TAG, "input url -> " + inputUrl);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            URL url = new URL(inputUrl);
            InputStream is = url.openStream();
            int n;

            byte[] byteChunk = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            while ((n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
            }
            is.close();

        } catch (MalformedURLException e) {
            Log.e(TAG, "Failed to download EULA", e);
            return;
        } catch (IOException e) {
            Log.e(TAG, "Failed to download EULA", e);
            return;
        }

        // Only a complete download replaces the saved EULA.
        byte[] input = baos.toByteArray();
        try {
            Log.i(TAG, "Saving Downloaded Eula");
            FileOutputStream fos = context.openFileOutput(context.getString(R.string.euladir), Context.MODE_PRIVATE);
            fos.write(input);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to save EULA");
        } catch (IOException e) {
            Log.e(TAG, "Failed to save EULA");
        } catch (Exception e) {
            Log.e(TAG, "Failed to save EULA");
        }
    }
    /**
     * Same download-then-write sequence as downloadEula, targeting the file named by the privdir
     * resource; it runs both when the EULA version rises and when the privacy version rises.
     */
    private void downloadPrivacy(String inputUrl) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            URL url = new URL(inputUrl);
            InputStream is = url.openStream();
            int n;

            byte[] byteChunk = new byte[4096];
            while ((n = is.read(byteChunk)) > 0) {
                baos.write(byteChunk, 0, n);
            }
            is.close();

        } catch (MalformedURLException e) {
            Log.e(TAG, "Failed to download Privacy");
            return;
        } catch (IOException e) {
            Log.e(TAG, "Failed to download Privacy");
            return;
        }

        // As with the EULA, only a complete download replaces the saved privacy file.
        byte[] input = baos.toByteArray();
        try {
            Log.i(TAG, "Saving Downloaded privacy");
            FileOutputStream fos = context.openFileOutput(context.getString(R.string.privdir), Context.MODE_PRIVATE);
            fos.write(input);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to save privacy");
        } catch (IOException e) {
            Log.e(TAG, "Failed to save Privacy");
        } catch (Exception e) {
            Log.e(TAG, "Failed to save Privacy");
        }
    }
    /**
     * Returns true only when the running versionName exactly equals one entry of
     * permissibleVersions. The comparison is plain string equality, so "3.2" does not match
     * "3.2.0"; a missing list returns false, which makes the task report the version as
     * unsupported.
     */
    private boolean checkVersion(String appVersion) {
        Log.d(TAG, "Current app version: " + appVersion);
        ArrayList<String> temp = (ArrayList<String>) middleware.getPrefConfigProperty("permissibleVersions");
        if (temp != null) {
            for (String ver : temp) {
                Log.d(TAG, "Permissible version : " + ver);
                if (ver.equals(appVersion)) {
                    Log.d(TAG, "App version passed: " + ver);
                    return true;
                }
            }
        }
        Log.d(TAG, "No remote app version matched current version");
        return false;
    }
    /**
     * Starts a new background load whose outcome arrives later through setupFinishedCallback.
     * Because the listener lives in a field, a second call before the first finishes replaces it
     * for both tasks.
     */
    @Override
    public void setupConfig(CTVCMiddlewareInterface.CTVCMiddlewareSetupInterface setupCallback) {
        Log.i(TAG, "Loading the config");

        callback = setupCallback;
        new downloadData().execute();
    }
    /**
     * Network I/O runs on the calling thread. The residential configuration is read back from the
     * middleware as this one's fallback, so it must be stored there first, as loadConfiguration
     * does.
     */
    public TVCConfiguration getBusinessConfiguration(String businessConfigURL,
                                                     String businessType, String businessName) {
        Log.i(TAG, "getBusinessConfiguration");
        JSONObject json = downloadConfig(businessConfigURL, BUSINESS_CONFIG_FILENAME);
        return loadJson(json, middleware.getResidentialTvcConfig(),
                TVCConfiguration.BUSINESS, businessType, businessName);
    }
    /**
     * No fallback is given, and the type, business type and business name are all labelled
     * Residential.
     */
    public TVCConfiguration getResidentialConfiguration(String residentialConfigURL) {
        Log.i(TAG, "getResidentialConfiguration");
        JSONObject json = downloadConfig(residentialConfigURL, RESIDENTIAL_CONFIG_FILENAME);
        return loadJson(json, null, TVCConfiguration.RESIDENTIAL,
                TVCConfiguration.RESIDENTIAL, TVCConfiguration.RESIDENTIAL);
    }
    /**
     * Runs the whole load synchronously and returns null on success or an error otherwise.
     * Localization must succeed before defaultURL and serverURL are known, and only a Business
     * current service downloads the business config. Example: with current service Residential the
     * result is the residential config and no error; with a value that is neither Business nor
     * Residential, busConf stays null, the current configuration is set to null and a BSSO
     * connection error is returned.
     */
    public NDSError loadConfiguration() {
        NDSError error = null;
        TVCConfiguration resConf = null;
        TVCConfiguration busConf = null;
        TVCConfiguration currentConf = null;

        //First download the localization JSON
        Log.i(TAG, "Loading the localization from -> " + localizationURL);

        // The empty file name means no cache, so any failed localization download ends setup with
        // an error.
        Map<String, Object> localizationMap = parse(downloadConfig(localizationURL, ""));
        if (localizationMap == null) {
            Log.e(TAG, "Failed to load Localization");
            error = new NDSError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            return error;
        }
        // Localization reaches the middleware before any further download and stays there even if
        // later steps fail.
        middleware.initLocalization(localizationMap);

        resConf = getResidentialConfiguration(localizationMap.get("defaultURL") + "?deviceType=android");
        if (resConf == null) {
            Log.e(TAG, "Failed to load Residential Configuration");
            error = new NDSError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
            return error;
        }
        // Stored before the business step because getBusinessConfiguration reads it back as the
        // fallback.
        middleware.setResidentialTvcConfig(resConf);

        String currentService = CTVCMiddleware.getInstance().getCurrentService();
        if (TVCConfiguration.BUSINESS.equals(currentService)) {
            String busConfigURL = localizationMap.get("serverURL") + "?deviceType=android";
            String busType = (String) localizationMap.get("businessType");
            String busName = (String) localizationMap.get("businessName");
            busConf = getBusinessConfiguration(busConfigURL, busType, busName);
            // The business slot is set even when busConf is null.
            middleware.setBusinessTvcConfig(busConf);
        }

        if (TVCConfiguration.RESIDENTIAL.equals(currentService)) {
            Log.d(TAG, "Setting current configuration to Residential");
            currentConf = resConf;
        } else {
            if (busConf != null) {
                Log.d(TAG, "Setting current configuration to Business");
                currentConf = busConf;
            } else {
                Log.e(TAG, "Failed to load Business Configuration");
                error = new NDSError(NDSErrorCode.NDSErrCoxBSSOALoginServerConnectionFailure);
            }
        }
        // Reached in every path past the residential step, with null when the business load
        // failed.
        middleware.setCurrentConfiguration(currentConf);

        return error;
    }

    @Override
    public void removeSetupCallback() {
        // Only detaches the listener; a running task still finishes and stores configuration in
        // the middleware.
        callback = null;
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, where the
     * listener is called.
     */
    private class downloadData extends AsyncTask<Void, Void, NDSError> {

        /**
         * Loads configuration, and only on success refreshes the legal texts and checks the app
         * version; any error becomes the task's result. The first package lookup here only logs
         * the version.
         */
        @Override
        protected NDSError doInBackground(Void... arg0) {

            NDSError error = null;
            try {
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                Log.d(TAG, "The Current app version is: " + version);
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "The Current app version is: not found");
            }

            error = loadConfiguration();
            if (error == null) {
                try {
                    Log.i(TAG, "Loading config successfully");
                    SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.tvcSPreferences), Context.MODE_PRIVATE);

                    // toString on a missing FAQURL throws NullPointerException, which the catch
                    // below turns into a login server error, so the key is effectively required.
                    Log.d(TAG, String.format("FAQ URL: %s", middleware.getPrefConfigProperty("FAQURL").toString()));

                    String eulaURL = null;
                    // The eulaURL stays null when the store target matches none of these cases,
                    // and downloadEula then saves nothing.
                    if (CompilationTargetInterface.targetStore == CompilationTargetInterface.STORE.Google) {
                        // Each store reads its own EULA key; a missing key throws
                        // NullPointerException just as FAQURL does above.
                        eulaURL = middleware.getPrefConfigProperty("GoogleStoreEULAURL").toString();
                    } else if (CompilationTargetInterface.targetStore == CompilationTargetInterface.STORE.Amazon) {
                        eulaURL = middleware.getPrefConfigProperty("AmazonStoreEULAURL").toString();
                    } else if (CompilationTargetInterface.targetStore == CompilationTargetInterface.STORE.Any) {
                        eulaURL = middleware.getPrefConfigProperty("EULAURL").toString();
                    }
                    Log.d(TAG, "EULA URL: " + eulaURL);

                    // Stored and server versions compare as floats: stored 1.0 against server
                    // "1.1" downloads both texts, stores 1.1 and sets showeula, while equal values
                    // do nothing, and "1.10" counts as equal to "1.1". A non-numeric server value
                    // throws NumberFormatException, and a missing one throws NullPointerException.
                    if (settings.contains("EulaVersion")) {
                        // verify the version if they agreed with the latest version
                        float version = settings.getFloat("EulaVersion", 0);
                        String serverVer = (String) middleware.getPrefConfigProperty("EULAVersion");
                        Log.i(TAG, "Eula Version: " + serverVer);
                        if (version < Float.valueOf(serverVer)) {
                            downloadEula(eulaURL);
                            downloadPrivacy((String) middleware.getPrefConfigProperty("PrivacyAgreementURL"));
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putFloat("EulaVersion", Float.valueOf(serverVer));
                            editor.putBoolean(context.getString(R.string.showeula), true);
                            editor.apply();
                        }
                    } else {
                        // This is for new installation
                        // We need to download the latest before ask them to agree
                        String serverVer = (String) middleware.getPrefConfigProperty("EULAVersion");
                        Log.i(TAG, "Eula Version: " + serverVer);
                        downloadEula(eulaURL);
                        downloadPrivacy((String) middleware.getPrefConfigProperty("PrivacyAgreementURL"));

                        // A fresh install records the server version here but does not set the
                        // showeula flag.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putFloat("EulaVersion", Float.valueOf(serverVer));
                        editor.apply();
                    }

                    // Same float comparison for the privacy agreement, setting showprivacy when
                    // the server version is newer.
                    if (settings.contains("PrivacyAgreementVersion")) {
                        // verify the version if they agreed with the latest version
                        float version = settings.getFloat("PrivacyAgreementVersion", 0);
                        String serverVer = (String) middleware.getPrefConfigProperty("PrivacyAgreementVersion");
                        Log.i(TAG, "Privacy Agreement Version: " + serverVer);
                        if (version < Float.valueOf(serverVer)) {
                            downloadPrivacy((String) middleware.getPrefConfigProperty("PrivacyAgreementURL"));
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putFloat("PrivacyAgreementVersion", Float.valueOf(serverVer));
                            editor.putBoolean(context.getString(R.string.showprivacy), true);
                            editor.apply();
                        }
                    } else {
                        // This is for new installation
                        // We need to download the latest before ask them to agree
                        String serverVer = (String) middleware.getPrefConfigProperty("PrivacyAgreementVersion");
                        downloadPrivacy((String) middleware.getPrefConfigProperty("PrivacyAgreementURL"));
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putFloat("PrivacyAgreementVersion", Float.valueOf(serverVer));
                        editor.apply();
                    }
                    // The permitted-version check runs only after the legal texts are refreshed,
                    // so an unsupported version still leaves configuration and files updated.
                    String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    boolean allowed = checkVersion(version);
                    if (!allowed) {
                        error = new NDSError(NDSErrorCode.NDSErrCoxAppVersionNotSupported);
                    }
                } catch (IllegalArgumentException iae) {
                    Log.e(TAG, "An IllegalArgumentException exception occured while fetching EULA/Privacy agreement. Please check if config has valid parameters for EULA/Privacy", iae);
                    error = NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
                } catch (NullPointerException npe) {
                    Log.e(TAG, "A Nullpointer exception occured while fetching EULA/Privacy agreement. Please check if config has valid parameters for EULA/Privacy", npe);
                    error = NDSErrorHelper.getError(NDSErrorCode.NDSErrCoxAppLoginServerConnectionFailure);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "A NameNotFoundException exception occured while fetching EULA/Privacy agreement.", e);
                    // A failed package lookup during the version check is reported as an
                    // unsupported version rather than a connection failure.
                    error = new NDSError(NDSErrorCode.NDSErrCoxAppVersionNotSupported);
                }
            }
            return error;
        }

        @Override
        protected void onPostExecute(NDSError result) {
            // The callback is cleared by removeSetupCallback; a callback removed before the task
            // ends gets no result.
            if (callback == null) {
                return;
            }
            // Success is reported exactly when no error was produced; the error object is passed
            // in both cases.
            if (result == null) {
                callback.setupFinishedCallback(true, result);
            } else {
                callback.setupFinishedCallback(false, result);
            }
        }
    }

    /**
     * Requests a CDN token for the current user's cm username and the device's ANDROID_ID,
     * appended as query parameters without URL encoding. The parsed map is stored in the
     * middleware, and any download or parse failure stores null. Runs on the calling thread and
     * needs a current user.
     */
    public void loadCdnToken(String baseCdnTokenUrl) {
        String cmUsername = middleware.getCurrentUser().getCmUsername();
        String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String cdnTokenUrl = baseCdnTokenUrl + "?account=" + cmUsername + "&udid=" + udid;
        JSONObject json = downloadCdnToken(cdnTokenUrl);
        middleware.setCdnTokenMap(parse(json));
    }

    /**
     * Same fetch-and-parse as downloadConfig but with no disk cache: every failure, timeouts
     * included, returns null.
     */
    private JSONObject downloadCdnToken(String url) {
        Log.d(TAG, "Downloading CDN Token from " + url);
        JSONObject jsonData = null;
        try {
            HttpResponse response = CoxHttpClient.getData(url);
            String data = EntityUtils.toString(response.getEntity());
            jsonData = new JSONObject(data);
            Log.d(TAG, "CDN Token downloaded");
        } catch(ConnectTimeoutException te) {
            Log.e(TAG, "CdnToken Download failed");
            te.printStackTrace();
        } catch(SocketTimeoutException ste) {
            Log.e(TAG, "CdnToken Download failed");
            ste.printStackTrace();
        } catch (ClientProtocolException e) {
            Log.e(TAG, "CdnToken Download failed");
            e.printStackTrace();
        } catch(IOException ie) {
            Log.e(TAG, "CdnToken Download failed");
            ie.printStackTrace();
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing cdn token json response");
            e.printStackTrace();
        }
        catch(Exception ex) {
            Log.e(TAG, "CdnToken Download failed");
            ex.printStackTrace();
        }

        return jsonData;
    }
}
