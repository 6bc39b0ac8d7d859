/*
 * Adapts the generic upgrade-center item to one camera family: it answers which upgrade steps
 * apply to each target, maps item states and operation tasks to HTTP methods, CGI URLs and request
 * bodies built from string-resource templates, and parses the camera's replies. Plain `key=value`
 * text replies feed firmware progress through `findParamValue` and settings parsing through
 * `runTask`, while an XML capabilities document is read into `DeviceFlags` by `getCameraInfo`. A
 * session cookie links two calls: `sendRequest` stores it in the inherited `properties`, and
 * `updateState` later attaches it to the SDK install request. Most decisions switch on enum
 * ordinals, so reordering those enums changes which branch runs.
 */
package app.device.hanwha.upgrade;

import app.ids.StringResources;

import app.camera.session.SessionManager;

import app.device.info.DeviceFlags;

import app.net.ResultCode;

import app.ref.AppUtils;

import app.upgrade.camera.UpgradeManager;

import app.upgrade.center.UpgradeCenterManager;

import app.log.AppLogger;

import app.util.text.StringUtils;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import okhttp3.Response;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps no fields of its own. Shared state lives in the inherited `properties` map (keys `MODEL`,
 * `FIRMWARE`, `COOKIE`) and the inherited `percent`, which `collectFiles` reads and moves forward
 * through `updatePercent`.
 */
public class HanwhaDevice extends UpgradeCenterItem
{
    public HanwhaDevice(UpgradeManager.ItemData itemData, boolean flag)
    {
        super(itemData, flag);
    }

    @Override
    public int getStateProgress(UpgradeItemState itemState)
    {
        // Only state ordinal 10 gets a weight of 20. Every other state counts as 1, so that one
        // step outweighs any single other step in the progress total.
        switch(itemState.ordinal()) {
            case 10:
                return 20;
        }
        return 1;
    }

    @Override
    public boolean isOnline()
    {
        return true;
    }

    @Override
    public boolean isDownloadable(UpgradeTarget upgradeTarget)
    {
        return false;
    }

    @Override
    public boolean isRebootable()
    {
        return true;
    }

    @Override
    public boolean isSdkReady()
    {
        return true;
    }

    @Override
    public boolean isConnected()
    {
        // Counts as connected only when an SDK is present but not started. An installed and
        // running SDK therefore reports false here.
        return hasSdk() && !isSdkStarted();
    }

    @Override
    public boolean isStarted()
    {
        return false;
    }

    @Override
    public boolean isCameraRebooting(final String str)
    {
        // Requires an exact, case-sensitive match on the whole reply. A reply of `OK` with a
        // trailing newline does not match. The same rule is used for command success below.
        return str.equals("OK");
    }

    @Override
    public boolean isCommandSucceeded(final String str)
    {
        return str.equals("OK");
    }

    @Override
    public String getHttpMethod(UpgradeOperationTask upgradeOperationTask)
    {
        return "GET";
    }

    @Override
    public String getHttpMethod(UpgradeItemState upgradeItemState)
    {
        // Ordinals 6 and 16 are the states that `buildLocalIpUrl` sends to the firmware-upload and
        // SDK-upload URLs, so both uploads go out as POST. Every other state uses GET.
        switch(upgradeItemState.ordinal())
        {
            case 6:
            case 16:
                return "POST";
        }
        return "GET";
    }

    @Override
    public boolean isCameraReady(final String str)
    {
        try
        {
            // Any failure, whether while parsing the reply or while reading the key, is caught and
            // reported as not ready. A reply without `Fenvotor.Status` therefore leaves the camera
            // treated as not ready instead of stopping the flow.
            return AppUtils.INSTANCE.parseResponse(str).getString("Fenvotor.Status").equals("Running");
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public boolean checkFileVersion(final String str, final UpgradeTarget upgradeTarget)
    {
        return false;
    }

    @Override
    public boolean checkFile(final String str, final UpgradeTarget upgradeTarget)
    {
        return true;
    }

    @Override
    public boolean canRetry(final UpgradeItemState upgradeItemState)
    {
        return false;
    }

    @Override
    public String getFirmwareVersion(final String str)
    {
        try
        {
            // Returns null when the reply cannot be parsed or lacks the key. Callers must handle
            // null. The serial-number and firmware-name getters below behave the same way.
            return AppUtils.INSTANCE.parseResponse(str).getString("FirmwareVersion");
        }
        catch (Exception e) {}
        return null;
    }

    @Override
    public String getSerialNumber(final String str)
    {
        String value = null;
        try
        {
            value = AppUtils.INSTANCE.parseResponse(str).getString("SerialNumber");
        }
        catch (Exception ex) {}
        return value;
    }

    @Override
    public String getFirmwareName(final String str)
    {
        String value = null;
        try
        {
            value = AppUtils.INSTANCE.parseResponse(str).getString("Fenvotor.Version");
        }
        catch (Exception ex) {}
        return value;
    }

    @Override
    public boolean hasFile(final UpgradeTarget upgradeTarget)
    {
        // The SDK target is the only one with a file, an upload, a connect step and general
        // support. Verification and installation apply only to the firmware target.
        return upgradeTarget == UpgradeTarget.SDK;
    }

    @Override
    public boolean canUpload(final UpgradeTarget upgradeTarget)
    {
        return upgradeTarget == UpgradeTarget.SDK;
    }

    @Override
    public boolean canVerify(final UpgradeTarget upgradeTarget)
    {
        return upgradeTarget == UpgradeTarget.FIRMWARE;
    }

    @Override
    public boolean canInstall(final UpgradeTarget upgradeTarget)
    {
        return upgradeTarget == UpgradeTarget.FIRMWARE;
    }

    @Override
    public boolean canConnect(final UpgradeTarget upgradeTarget)
    {
        return upgradeTarget == UpgradeTarget.SDK;
    }

    @Override
    public boolean canReboot(final UpgradeTarget upgradeTarget)
    {
        // Reboot is allowed for every target except ordinal 2. For ordinal 2, it is allowed only
        // when the stored model does not start with `Q`, or when `isFirmwareXmlChanged` reports no
        // change for the stored firmware.
        final int ordinal = upgradeTarget.ordinal();
        boolean result = true;
        if (ordinal == 2) {
            final String str = (String)properties.get("MODEL", true);
            if (str.startsWith("Q")) {
                final String s = (String)properties.get("FIRMWARE", true);
                // XOR with true negates the flag. A changed firmware XML yields false, which
                // blocks the reboot.
                result = true ^ isFirmwareXmlChanged(s);
            }
        }
        return result;
    }

    @Override
    public boolean supports(final UpgradeTarget upgradeTarget) {
        return upgradeTarget == UpgradeTarget.SDK;
    }

    @Override
    public void collectFiles(final UpgradeTarget upgradeTarget, final List<String> list) {
        // Called with the lines of one firmware status reply. Each reply either moves the
        // progress, hands the item to the next state, or finishes it.
        if (upgradeTarget == UpgradeTarget.FIRMWARE) {
            final String paramValue = this.findParamValue(list, "Status");
            if (paramValue != null) {
                boolean atCheckpoint = true;
                int percent = 0;
                // `DownloadAck` takes the camera's own figure. For example, the line `Progress=
                // 45%` becomes 45 after trimming and removing the percent sign.
                if (paramValue.equals("DownloadAck")) {
                    percent = Integer.parseInt(this.findParamValue(list, "Progress").trim().replace("%", ""));
                }
                else if (paramValue.equals("DownloadOK")) {
                    UpgradeCenterManager.getInstance().setItemState(this, UpgradeItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL);
                    return;
                }
                else {
                    if (paramValue.equals("DownloadFail")) {
                        // `DownloadFail` ends the whole item with a failure result and makes no
                        // progress update.
                        UpgradeCenterManager.getInstance().finishItemWithStatus(this, ResultCode.FAILURE);
                        return;
                    }
                    if (paramValue.equals("Alive")) {
                        // Keep-alive messages advance the progress only until the next module checkpoint (33, 66, 100)
                        if (this.percent != 33 && this.percent != 66) {
                            atCheckpoint = false;
                        }
                        if (atCheckpoint || this.percent == 100) {
                            return;
                        }
                        // A worked case: at 20, an `Alive` raises it to 21. At 33 or 66 the value
                        // holds until the next `OK` module report moves it on.
                        percent = this.percent + 1;
                    }
                    else {
                        if (paramValue.equals("End")) {
                            this.updatePercent(100);
                            return;
                        }
                        // Any status not handled above is ignored. This includes a status that
                        // arrives without a value.
                        if (!paramValue.equals("OK")) {
                            return;
                        }

                        final String paramValue2 = this.findParamValue(list, "FirmwareModule");
                        if (paramValue2 != null) {
                            // `OK` for the kernel module jumps to 34 and for the app module to 67,
                            // just past the 33 and 66 checkpoints, so later `Alive` messages can
                            // climb again. Any other module name leaves the progress as it is.
                            if (paramValue2.equals("Kernel")) {
                                percent = 34;
                            } else {
                                if (!paramValue2.equals("App")) {
                                    return;
                                }
                                percent = 67;
                            }
                        }
                        else {
                            return;
                        }
                    }
                }
                // Only `DownloadAck`, `Alive` and `OK` (with a known module) reach this shared
                // update. The other statuses have already returned.
                this.updatePercent(percent);
            }
        }
    }

    /**
     * Returns the trimmed text after the first `key=` for the first line whose trimmed key
     * matches. It returns null when the list or key is null or no line matches. A line whose value
     * is empty, such as `Status=`, splits into one element and is skipped.
     */
    public final String findParamValue(final List<String> list, final String str) {
        if (list != null && str != null) {
            for (final String s : list) {
                final String[] split = s.split("=");
                if (split.length <= 1) {
                    continue;
                }
                if (split[0].trim().equals(str)) {
                    // The value is cut at the key's length plus one. This assumes the key begins
                    // the line. Later `=` signs stay in the value, so `A=b=c` gives `b=c` for key
                    // `A`.
                    return s.substring(str.length() + 1).trim();
                }
            }
        }
        return null;
    }

    @Override
    public ResultCode sendRequest(UpgradeTarget upgradeTarget, Response httpResponse, String val)
    {
        // Only target ordinal 2 can succeed. Its reply's `Set-Cookie` header is saved even when
        // absent, which overwrites any earlier cookie with null. Success then depends on
        // `getCookie()` returning non-null.
        switch(upgradeTarget.ordinal()) {
            case 2:
                ResultCode resultCode = ResultCode.SUCCESS;
                String str2 = httpResponse.header("Set-Cookie");
                String str3 = str2 == null ? null : str2;
                properties.put("COOKIE", str3);
                if(getCookie() == null) {
                    resultCode = ResultCode.FAILURE;
                }
                return resultCode;
        }
        return ResultCode.FAILURE;
    }

    @Override
    public void updateState(HttpRequestBase httpRequest, UpgradeItemState upgradeItemState)
    {
        // Only the SDK install request carries the cookie. It is added only if `sendRequest`
        // stored one earlier, so that call must come first.
        if (upgradeItemState == UpgradeItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL) {
            String str = (String) properties.get("COOKIE", true);
            if (str != null) {
                httpRequest.setHeader("Cookie", str);
            }
        }
    }

    @Override
    public String getRequestBody(UpgradeOperationTask upgradeOperationTask, Object val)
    {
        String pairBuilder = null;
        // Each task ordinal selects a template whose first argument is the camera address.
        // Ordinals outside 1 to 11 return null.
        switch(upgradeOperationTask.ordinal()) {
            case 1:
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_GET_CAPABILITIES), new Object[]{getAddress()});
                break;
            case 2:
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_GET_FLIP_SETTINGS), new Object[]{getAddress()});
                break;
            case 3:
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_GET_WDR_SETTINGS), new Object[]{getAddress()});
                break;
            case 4:
            // `val` must be a `HashMap` that uses the same `MIRROR_ENABLED` / `FLIP_ENABLED` keys
            // that `runTask` produces. For example, `{MIRROR_ENABLED=true}` extends the base query
            // with `&HorizontalFlipEnable=True`. A missing key adds nothing.
            case 5:
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_SET_FLIP_SETTINGS), new Object[]{getAddress()});
                HashMap hashMap = (HashMap) val;
                if (hashMap.containsKey("MIRROR_ENABLED")) {
                    pairBuilder = StringUtils.newBuilderPair(pairBuilder, "&HorizontalFlipEnable=").append(((Boolean) hashMap.get("MIRROR_ENABLED")).booleanValue() ? "True" : "False").toString();
                }
                if (hashMap.containsKey("FLIP_ENABLED")) {
                    pairBuilder = StringUtils.newBuilderPair(pairBuilder, "&VerticalFlipEnable=").append(((Boolean) hashMap.get("FLIP_ENABLED")).booleanValue() ? "True" : "False").toString();
                    break;
                }
                break;
            case 6:
                // `val` is a Boolean: true requests `WDR` and false requests `Off`. These are the
                // same values `runTask` reads back from `CompensationMode`.
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_SET_WDR_SETTINGS), new Object[]{getAddress(), ((Boolean) val).booleanValue() ? "WDR" : "Off"});
                break;
            case 7:
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_SET_SIMPLEFOCUS_SETTINGS), new Object[]{getAddress()});
                break;
            case 8:
                String str = (String) val;
                // The password is URI-encoded before it is placed in the query, so reserved
                // characters such as `&` or `=` cannot split it into extra parameters.
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_SET_PASSWORD_SETTINGS), new Object[]{getAddress(), Uri.encode(str)});
                break;
            case 9:
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_GET_TIMEZONE), new Object[]{getAddress()});
                break;
            case 10:
                PasswordAttempt passwordAttempt = (PasswordAttempt) val;
                // `val` must be a `PasswordAttempt`. Its `tried` flag becomes `True`/`False`, and
                // its password is inserted as given, without encoding.
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_SET_TIMEZONE), new Object[]{getAddress(), passwordAttempt.tried ? "True" : "False", passwordAttempt.password});
                break;
            case 11:
                TimingStats timingStats = (TimingStats) val;
                // `val` must be a `TimingStats`. Its four long values fill the template in the
                // order start, end, last, total.
                pairBuilder = String.format(SessionManager.instance.context.getString(StringResources.HANWHA_SET_MD), new Object[]{getAddress(), Long.valueOf(timingStats.startTime), Long.valueOf(timingStats.endTime), Long.valueOf(timingStats.lastTime), Long.valueOf(timingStats.totalTime)});
                break;
        }
        return pairBuilder;
    }

    @Override
    public String buildLocalIpUrl(UpgradeItemState upgradeItemState)
    {
        // Maps each state ordinal to the camera URL for that step. SDK-related URLs embed the
        // URI-encoded SDK file name, and unlisted ordinals fall back to the parent's URL.
        switch(upgradeItemState.ordinal()) {
            case 3:
            case 9:
            case 10:
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_DEVICE_INFO), new Object[]{getAddress()});
            case 6:
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_UPLOAD_FIRMWARE), new Object[]{getAddress()});
            case 14:
            case 19:
                String encode = Uri.encode(getSdkFileName());
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_START_SDK), new Object[]{getAddress(), encode});
            case 15:
                String encode2 = Uri.encode(getSdkFileName());
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_STOP_SDK), new Object[]{getAddress(), encode2});
            case 16:
                String encode3 = Uri.encode(getSdkFileName());
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_UPLOAD_SDK), new Object[]{getAddress(), encode3});
            case 17:
                String encode4 = Uri.encode(getSdkFileName());
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_PRE_START_SDK), new Object[]{getAddress(), encode4});
            case 11:
            case 18:
            case 21:
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_SDK_INFO), new Object[]{getAddress()});
            case 20:
                String encode5 = Uri.encode(getSdkFileName());
                // Ordinal 20 chooses between upgrading an SDK that is already present and
                // uploading a new one, using the same file name for both.
                if (hasSdk()) {
                    return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_UPGRADE_SDK), new Object[]{getAddress(), encode5});
                }
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_UPLOAD_SDK), new Object[]{getAddress(), encode5});
            case 29:
                String encode6 = Uri.encode(getSdkFileName());
                return String.format(SessionManager.instance.context.getString(StringResources.HANWHA_START_SDK), new Object[]{getAddress(), encode6});
            default:
                return super.buildLocalIpUrl(upgradeItemState);
        }
    }

    @Override
    public Object runTask(UpgradeOperationTask upgradeOperationTask, String val)
    {
        switch(upgradeOperationTask.ordinal()) {
            case 2:
                HashMap hashMap = new HashMap();
                try {
                    // Group 3 holds the parameter name and group 4 the value. Because group 1 is
                    // greedy, a prefix such as `Image.` is accepted in front of the name.
                    Pattern compile = Pattern.compile("(.*)((HorizontalFlipEnable|VerticalFlipEnable)=)(.*)$");
                    BufferedReader bufferedReader = new BufferedReader(new StringReader(val));
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        Matcher matcher = compile.matcher(readLine);
                        // `groupCount()` is always 4 for this pattern, so `group(groupCount())` is
                        // the value after `=`. For example, `HorizontalFlipEnable=True` stores
                        // `MIRROR_ENABLED=true`. Only the exact text `True` counts as enabled, and
                        // a later line for the same name overwrites an earlier one.
                        if (matcher.matches() && matcher.groupCount() > 3) {
                            if ("HorizontalFlipEnable".equals(matcher.group(3))) {
                                hashMap.put("MIRROR_ENABLED", Boolean.valueOf("True".equals(matcher.group(matcher.groupCount()))));
                            } else if ("VerticalFlipEnable".equals(matcher.group(3))) {
                                hashMap.put("FLIP_ENABLED", Boolean.valueOf("True".equals(matcher.group(matcher.groupCount()))));
                            }
                        }
                    }
                    bufferedReader.close();
                    // The map holds only the keys that appeared, so `getRequestBody` can send back
                    // just those flags.
                    return hashMap;
                } catch (IOException e) {
                    if (e.getMessage() != null) {
                        AppLogger.logError(SessionManager.instance.context, "UpgradeCenterItem_Hanwha", e.getMessage());
                    }
                    return hashMap;
                }
            case 3:
                Boolean bool = null;
                try {
                    // Stops at the first `CompensationMode` line. Its value is trimmed and
                    // upper-cased, so `wdr` also counts as WDR.
                    Pattern compile2 = Pattern.compile("(.*)(CompensationMode=)(.*)$");
                    BufferedReader bufferedReader2 = new BufferedReader(new StringReader(val));
                    while (true) {
                        String readLine2 = bufferedReader2.readLine();
                        if (readLine2 != null) {
                            Matcher matcher2 = compile2.matcher(readLine2);
                            if (matcher2.matches()) {
                                bool = Boolean.valueOf("WDR".equals(matcher2.group(matcher2.groupCount()).trim().toUpperCase()));
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    bufferedReader2.close();
                    // Returns null when no `CompensationMode` line exists, which is different from
                    // false for a mode other than WDR.
                    return bool;
                } catch (IOException e2) {
                    if (e2.getMessage() != null) {
                        AppLogger.logError(SessionManager.instance.context, "UpgradeCenterItem_Hanwha", e2.getMessage());
                    }
                    return bool;
                }
        }
        // Only task ordinals 2 and 3 have a parser. Every other task yields null.
        return null;
    }

    @Override
    public DeviceFlags getCameraInfo(String str)
    {
        DeviceFlags deviceFlags = null;
        try {
            // Parses the capabilities XML and sets one flag per supported feature. Any parse or
            // XPath error logs the message and returns null instead of partial flags.
            DocumentBuilder newDocumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document parse = newDocumentBuilder.parse(new InputSource(new StringReader(str)));
            XPath newXPath = XPathFactory.newInstance().newXPath();
            NodeList nodeList = (NodeList) newXPath.compile("/capabilities/cgis/cgi[@name='image']/submenu[@name='flip']/action[@name='set']/parameter[@name='HorizontalFlipEnable' or @name='VerticalFlipEnable']").evaluate(parse, XPathConstants.NODESET);
            deviceFlags = new DeviceFlags();
            for (int i = 0; i < nodeList.getLength(); i++) {
                NamedNodeMap attributes = nodeList.item(i).getAttributes();
                // A flip parameter counts only when both its `request` and `response` attributes
                // are exactly `true`. Horizontal flip sets `hasPtz` and vertical flip sets
                // `hasAudio`.
                if ("true".equals(attributes.getNamedItem("request").getTextContent()) && "true".equals(attributes.getNamedItem("response").getTextContent())) {
                    String textContent = attributes.getNamedItem("name").getTextContent();
                    if ("HorizontalFlipEnable".equals(textContent)) {
                        deviceFlags.hasPtz = true;
                    } else if ("VerticalFlipEnable".equals(textContent)) {
                        deviceFlags.hasAudio = true;
                    }
                }
            }
            NodeList nodeList2 = (NodeList) newXPath.compile("/capabilities/cgis/cgi[@name='image']/submenu[@name='camera']/action[@name='set']/parameter[@name='CompensationMode']/dataType/enum/entry").evaluate(parse, XPathConstants.NODESET);
            for (int i2 = 0; i2 < nodeList2.getLength(); i2++) {
                if ("WDR".equals(nodeList2.item(i2).getAttributes().getNamedItem("value").getTextContent())) {
                    // `hasIr` is set when the allowed `CompensationMode` values include `WDR`. It
                    // is never cleared, so one matching entry is enough.
                    deviceFlags.hasIr = true;
                }
            }
            NodeList nodeList3 = (NodeList) newXPath.compile("/capabilities/cgis/cgi[@name='image']/submenu[@name='focus']/action[@name='control']/parameter[@name='Mode']/dataType/enum/entry").evaluate(parse, XPathConstants.NODESET);
            for (int i3 = 0; i3 < nodeList3.getLength(); i3++) {
                if ("SimpleFocus".equals(nodeList3.item(i3).getAttributes().getNamedItem("value").getTextContent())) {
                    // `hasSpeaker` is set when the focus control modes include `SimpleFocus`.
                    deviceFlags.hasSpeaker = true;
                }
            }
            NodeList nodeList4 = (NodeList) newXPath.compile("/capabilities/attributes/group[@name='Media']/category[@name='Limit']/channel[@number='0']/attribute[@name='MaxResolution']").evaluate(parse, XPathConstants.NODESET);
            for (int i4 = 0; i4 < nodeList4.getLength(); i4++) {
                String textContent2 = nodeList4.item(i4).getAttributes().getNamedItem("value").getTextContent();
                if (textContent2 != null) {
                    // Expects `WIDTHxHEIGHT`, for example `1920x1080`, which gives 1920 and 1080.
                    // A value that does not split into exactly two parts is skipped. A number that
                    // cannot be parsed is logged and leaves the previous sizes, and if several
                    // nodes match, the last valid one wins.
                    String[] split = textContent2.split("x");
                    if (split.length == 2) {
                        try {
                            deviceFlags.maxWidth = Integer.parseInt(split[0]);
                            deviceFlags.maxHeight = Integer.parseInt(split[1]);
                        } catch (NumberFormatException e) {
                            if (e.getMessage() != null) {
                                AppLogger.logError(SessionManager.instance.context, "UpgradeCenterItem_Hanwha", e.getMessage());
                            }
                        }
                    }
                }
            }
            NodeList nodeList5 = (NodeList) newXPath.compile("/capabilities/attributes/group[@name='Media']/category[@name='Support']/channel[@number='0']/attribute[@name='WiseStream']").evaluate(parse, XPathConstants.NODESET);
            int i5 = 0;
            while (true) {
                int i6 = i5;
                if (i6 >= nodeList5.getLength()) {
                    break;
                }
                String textContent3 = nodeList5.item(i6).getAttributes().getNamedItem("value").getTextContent();
                AppUtils.INSTANCE.isTruthyString(textContent3);
                i5 = i6 + 1;
            }
        } catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e2) {
            if (e2.getMessage() != null) {
                AppLogger.logError(SessionManager.instance.context, "UpgradeCenterItem_Hanwha", e2.getMessage());
            }
            // Discards the flags built so far, so callers see either a complete result or null.
            deviceFlags = null;
        }
        return deviceFlags;
    }

    @Override
    public String getAlias(String str)
    {
        boolean meetsRequirements;
        int i = 0;
        Integer num = Integer.valueOf(15);
        Integer num2 = Integer.valueOf(8);
        // Returns null for an acceptable password, otherwise a localized message describing the
        // first rule broken. The checks run in order: length 8 to 15, allowed characters, four
        // identical characters in a row, a run of consecutive characters, then character-class
        // count.
        if (str.length() < 8 || str.length() > 15) {
            return String.format(SessionManager.instance.context.getResources().getString(StringResources.cc_field_character_min_max_length), new Object[]{SessionManager.instance.context.getResources().getString(StringResources.login_password), num2, num});
        }
        // Every character must come from lower case, upper case, digits or the listed symbols. Any
        // other character, including a space, is rejected. The length is already bounded above.
        if (!Pattern.compile("^[" + "a-z" + "A-Z" + "0-9" + "\\~\\`\\!\\@\\#\\$\\%\\^\\*\\(\\)\\_\\-\\+\\=\\|\\{\\}\\[\\]\\.\\?\\/" + "]{1,}$").matcher(str).matches()) {
            return SessionManager.instance.context.getResources().getString(StringResources.HANWHATECHWIN_password_error_invalid_characters);
        }
        // `(.)\1{3,}` finds one character followed by three or more copies of itself. For example,
        // `aaaa` is rejected, while `aaa` passes this check.
        if (Pattern.compile("(?:(.)\\1{3,})").matcher(str).find()) {
            return SessionManager.instance.context.getResources().getString(StringResources.HANWHATECHWIN_password_error_repeated_characters);
        }
        if (AppUtils.INSTANCE.hasConsecutiveChars(str, 3)) {
            return SessionManager.instance.context.getResources().getString(StringResources.HANWHATECHWIN_password_error_consecutive_characters);
        }
        // Each of the four classes adds one to `i` when at least one of its characters appears, so
        // `i` ends between 1 and 4.
        if (Pattern.compile("(.*)[" + "a-z" + "]{1,}(.*)").matcher(str).matches()) {
            i = 0 + 1;
        }
        if (Pattern.compile("(.*)[" + "A-Z" + "]{1,}(.*)").matcher(str).matches()) {
            i++;
        }
        if (Pattern.compile("(.*)[" + "0-9" + "]{1,}(.*)").matcher(str).matches()) {
            i++;
        }
        if (Pattern.compile("(.*)[" + "\\~\\`\\!\\@\\#\\$\\%\\^\\*\\(\\)\\_\\-\\+\\=\\|\\{\\}\\[\\]\\.\\?\\/" + "]{1,}(.*)").matcher(str).matches()) {
            i++;
        }
        // Passwords of 10 or more characters need two character classes, shorter ones need three
        if (str.length() >= 10) {
            meetsRequirements = i >= 2;
        } else {
            meetsRequirements = i >= 3;
        }
        if (meetsRequirements) {
            return null;
        }
        // Both messages use the same format with different arguments. Lengths 10 to 15 report a
        // minimum of 2 classes, and lengths 8 to 9 report a minimum of 3. For example, `abcdefgh1`
        // has length 9 but only 2 classes, so it fails, while `abcdefghij12` passes with 2
        // classes.
        if (str.length() >= 10) {
            return String.format(SessionManager.instance.context.getResources().getString(StringResources.HANWHATECHWIN_password_error_requirements_not_met_format), new Object[]{10, num, 2});
        }
        return String.format(SessionManager.instance.context.getResources().getString(StringResources.HANWHATECHWIN_password_error_requirements_not_met_format), new Object[]{num2, 9, 3});
    }
}
