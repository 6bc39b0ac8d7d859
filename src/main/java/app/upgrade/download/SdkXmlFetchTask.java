package app.upgrade.download;

import android.os.AsyncTask;

import app.camera.session.SessionManager;
import app.ids.StringResources;
import app.log.AppLogger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Fetches a vendor's firmware/SDK catalogue from the cloud and hands it to its handler as
 * UpgradeCenter entries. The catalogue is
 * {@code <upgrade_center><sdk version= file= url= motion=>
 * <firmware name= folder= file= url= forced=><model>..</model></firmware>..</sdk></upgrade_center>};
 * files are kept under files/upgrade_center_2/[vendor]/[sdk version]/. A failed fetch hands on an
 * empty list.
 */
public class SdkXmlFetchTask extends AsyncTask<Void, Void, ArrayList<UpgradeCenter>> {

    public interface FetchListener {
        void onFetchComplete(SdkXmlFetchTask task, ArrayList<UpgradeCenter> centers);
    }

    public final String protocolName;
    public final String vendorName;
    public final FetchListener listener;

    public SdkXmlFetchTask(String protocolName, String vendorName, FetchListener listener) {
        this.protocolName = protocolName;
        this.vendorName = vendorName;
        this.listener = listener;
    }

    @Override
    protected ArrayList<UpgradeCenter> doInBackground(Void... voids) {
        ArrayList<UpgradeCenter> centers = new ArrayList<UpgradeCenter>();
        try {
            String url = String.format(SessionManager.context.getString(StringResources.api_url_camc_sdk_xml_url),
                    SessionManager.context.getString(StringResources.api_url_host_name), protocolName);
            String token = AppLogger.getAuthToken(SessionManager.context);
            String deviceId = AppLogger.getDeviceId(SessionManager.context);
            Request.Builder request = new Request.Builder().url(url);
            if (token != null && deviceId != null) {
                request.addHeader("Authorization", token).addHeader("X-Device-ID", deviceId);
            }
            Response response = new OkHttpClient().newCall(request.build()).execute();
            String body = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful() || body == null) {
                return centers;
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(body)));
            NodeList sdks = doc.getElementsByTagName("sdk");
            for (int i = 0; i < sdks.getLength(); i++) {
                Element sdk = (Element) sdks.item(i);
                String version = sdk.getAttribute("version");
                List<UpgradeFileItem> items = new ArrayList<UpgradeFileItem>();
                // baseName is the SDK's catalogue version (none when the vendor has no SDK), version its file URL, subFolder its file name.
                UpgradeCenter center = new UpgradeCenter(version, sdk.hasAttribute("version") ? version : null, sdk.getAttribute("url"), items, vendorName,
                        sdk.getAttribute("file"), "true".equals(sdk.getAttribute("motion")));
                NodeList firmwares = sdk.getElementsByTagName("firmware");
                for (int j = 0; j < firmwares.getLength(); j++) {
                    Element firmware = (Element) firmwares.item(j);
                    List<String> models = new ArrayList<String>();
                    NodeList modelNodes = firmware.getElementsByTagName("model");
                    for (int k = 0; k < modelNodes.getLength(); k++) {
                        models.add(modelNodes.item(k).getTextContent().trim());
                    }
                    items.add(new UpgradeFileItem(center, firmware.getAttribute("folder"), firmware.getAttribute("name"),
                            firmware.getAttribute("url"), models, firmware.getAttribute("name"), firmware.getAttribute("file"),
                            "true".equals(firmware.getAttribute("forced"))));
                }
                centers.add(center);
            }
        } catch (Exception e) {
            AppLogger.log("SdkXmlFetchTask", String.valueOf(e.getMessage()));
        }
        return centers;
    }

    @Override
    protected void onPostExecute(ArrayList<UpgradeCenter> centers) {
        if (listener != null) {
            listener.onFetchComplete(this, centers);
        }
    }
}
