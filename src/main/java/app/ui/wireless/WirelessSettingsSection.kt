/*
 * Builds the adapter for a wireless network form: one header section holding an SSID text field, a
 * password field and an encryption selector. Their current values live in settingValues under the
 * keys "SSID", "Password" and "Encryption". The fields read and write those values through this
 * class, which is their listener. Tapping the selector opens a recycler dialog of encryption types
 * with the current one preselected. The choice returns through onItemSelected, which stores it and
 * reloads the list.
 */
package app.ui.wireless

import androidx.recyclerview.widget.RecyclerView
import app.camera.paging.SectionList
import app.camera.paging.SectionedAdapter
import app.camera.paging.settings.ItemObserver
import app.camera.paging.settings.ItemState
import app.camera.paging.settings.ItemType
import app.camera.paging.settings.SettingsListAdapter
import app.dialog.RecyclerDialog
import app.ids.StringResources
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsField
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsFieldType
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettings_Field_Listener
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_WirelessSettingsKt

class WirelessSettingsSection(
    recyclerView: RecyclerView, private var activity: WirelessSettingsActivity?, var encryptionTypes: Array<String>?,
) : SectionedAdapter(recyclerView, ViewHolder_WirelessSettingsKt.CCWirelessSettingsCellTextField, ViewHolder_WirelessSettingsKt.CCWirelessSettingsCellSelector),
    CCWirelessSettings_Field_Listener, ItemObserver {
    /**
     * Keys must match the fields' keys, because fieldValueForSetting uses !! and throws on a
     * missing key; init seeds all three.
     */
    val settingValues = HashMap<String, String>()
    /**
     * Set by didSelectItem before the dialog opens; onItemSelected depends on it.
     */
    private var selectedField: CCWirelessSettingsField? = null

    init {
        settingValues["SSID"] = ""
        settingValues["Password"] = ""
        // If encryptionTypes lacks "NONE", no option matches and didSelectItem preselects index 0.
        settingValues["Encryption"] = "NONE"
        val sectionList = SectionList()
        val headerSection = WirelessSettingsSectionHeaderAdapter(this, activity)
        val ssidField = CCWirelessSettingsField(
            CCWirelessSettingsFieldType.TEXTFIELD,
            "SSID",
            getStringResource(StringResources.WirelessScreen_SSID_Title),
            hashMapOf("Hint" to getStringResource(StringResources.WirelessScreen_SSID_Hint)),
            this
        )
        headerSection.addEntry(ssidField)
        val passwordField = CCWirelessSettingsField(
            CCWirelessSettingsFieldType.TEXTFIELD_PASSWORD,
            "Password",
            getStringResource(StringResources.WirelessScreen_Password_Title),
            hashMapOf("Hint" to getStringResource(StringResources.WirelessScreen_Password_Hint)),
            this
        )
        headerSection.addEntry(passwordField)

        val encryptionValues = arrayListOf<ItemState>()
        // Each type string serves as the item's value and as its text. A null array leaves the
        // list empty, so tapping the selector opens no dialog.
        encryptionTypes?.forEach { encryptionTypeItem ->
            val item = ItemState(
                ItemType.IMMUTABLE_TEXT,
                encryptionTypeItem,
                encryptionTypeItem,
                encryptionTypeItem,
                null,
                false,
                false
            )
            encryptionValues.add(item)
        }
        val encryptionField = CCWirelessSettingsField(
            CCWirelessSettingsFieldType.SELECTOR,
            "Encryption",
            getStringResource(StringResources.WirelessScreen_Encryption_Title),
            hashMapOf("Values" to encryptionValues),
            this
        )
        headerSection.addEntry(encryptionField)
        sectionList.add(SectionWrapper(headerSection))
        reloadSections(sectionList)
    }

    fun setEncryptionType(encryptionType: String) {
        // Writes the value without reloadData; views show it only when they are next bound.
        settingValues["Encryption"] = encryptionType
    }

    override fun onItemLoaded(settings: SettingsListAdapter?) {
    }

    override fun onItemSelected(settings: SettingsListAdapter?, item: ItemState?) {
        // Throws if a selection arrives before any selector was tapped.
        val selectedField = selectedField!!
        // A null item, or a value that is not a String, throws here.
        val selectedObject = item?.value as String
        onFieldValueChanged(selectedField, selectedObject)

        // Redraws the list so the selector shows the newly chosen value.
        reloadData()
    }

    override fun onItemChanged(settings: SettingsListAdapter?, item: ItemState?) {
    }

    override fun onItemRemoved(settings: SettingsListAdapter?, item: ItemState?) {
    }

    override fun didSelectItem(item: Any?, indexPath: CCIndexPath?) {
        val field = item as? CCWirelessSettingsField ?: return
        when (field.type) {
            CCWirelessSettingsFieldType.SELECTOR -> {
                // Selectors without data are ignored.
                field.data ?: return
                selectedField = field
                val dataValues = field.data?.get("Values") as List<ItemState>
                val settingDelegate = field.listener
                val settingValue = settingDelegate?.fieldValueForSetting(field)
                var selectedIndex = 0
                // Example: with values NONE, WPA, WPA2 and a current setting of "WPA2",
                // selectedIndex becomes 2. With no match it stays 0.
                for ((i, value) in dataValues.withIndex()) {
                    if (value.value == settingValue) {
                        selectedIndex = i
                        break
                    }
                }

                if (dataValues.isNotEmpty()) {
                    val dialog = RecyclerDialog.factory.showRecyclerDialog(
                        activity, true, true, true, false, field.title!!, null, null
                    )
                    // This class is passed as the observer, so the user's pick comes back through
                    // onItemSelected.
                    val adapter = SettingsListAdapter(dialog, dataValues, null, null, selectedIndex, this)
                }
            }
            else -> {
            }
        }
    }

    override fun fieldValueForSetting(field: CCWirelessSettingsField): String {
        return settingValues[field.key]!!
    }

    override fun onFieldValueChanged(field: CCWirelessSettingsField, value: String) {
        // The field key must be non-null, or the !! assertion throws.
        settingValues[field.key!!] = value
    }

    fun setSsid(ssid: String) {
        // Like setEncryptionType, this updates the stored value without reloading the list.
        settingValues["SSID"] = ssid
    }
}
