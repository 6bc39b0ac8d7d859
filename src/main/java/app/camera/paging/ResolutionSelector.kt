/*
 * Turns a capability description into resolution choices and rewrites a camera JSON configuration
 * to match a chosen resolution. Only the first element of the capabilities array is read. Its
 * "resolutions" object maps "WIDTHxHEIGHT" keys to info objects holding width, height, label,
 * optional requirements and per-field definitions, and its "fields" array names which of those
 * fields become RANGE or LIST items. buildResolutionSettings filters resolutions through
 * meetsRequirements and orders them largest first with sortSettings, while buildFieldSettings
 * derives each field's clamped value, which buildResolutionJson writes into a copied configuration
 * through applySettings. ensureSupportedResolution ties these together, falling back through
 * findBestResolution to the capability default or the largest allowed resolution.
 */
package app.camera.paging

import app.camera.paging.settings.ItemState
import app.camera.paging.settings.ItemType
import shared.support.json.util.getInteger
import shared.support.json.util.getJsonArray
import shared.support.json.util.getJsonObject
import shared.support.json.util.getString
import shared.support.json.util.getValue
import shared.support.json.util.log
import app.ref.MathUtils
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * ResolutionSelector - 分辨率選擇器
 *
 * 從能力定義中處理分辨率相關的邏輯：
 * - 格式化分辨率為字串 (如 "1920x1080")
 * - 建構分辨率選項列表
 * - 建構其他設定項目
 * - 更新 JSON 設定以反映新的分辨率
 * - 檢查能力和需求
 */
object ResolutionSelector {

    /**
     * 格式化分辨率為字串 (如 "1920x1080")
     *
     * @param resolution 包含 "resolution" 鍵的 JSONObject
     * @return 分辨率字串，格式為 "WIDTHxHEIGHT"，或 null
     */
    fun formatResolution(resolution: JSONObject?): String? {
        // Reads the nested "resolution" object, and width and height must be stored as Int. So
        // {"resolution":{"width":1920,"height":1080}} yields "1920x1080", while a missing or
        // non-Int dimension yields null.
        val res = resolution.getJsonObject("resolution")
        if(res != null) {
            val width = res.opt("width") as? Int
            val height = res.opt("height") as? Int
            if(width != null && height != null) {
                return "${width}x${height}"
            }
        }
        return null
    }

    /**
     * 從能力定義中取得特定分辨率的 JSON
     *
     * @param capabilities 能力定義陣列
     * @param resolution 分辨率字串 (如 "1920x1080")
     * @return 分辨率 JSON 物件，或 null
     */
    fun getResolutionInfo(capabilities: JSONArray, resolution: String?): JSONObject? {
        // Only the first capability is consulted, and the string from formatResolution is the key
        // into its "resolutions" object. isResolutionSupported and buildFieldSettings therefore
        // find an entry only when the keys follow the same "WIDTHxHEIGHT" form.
        if(capabilities.length() > 0) {
            val capability = capabilities.getJsonObject(0)
            val resolutions = capability.getJsonObject("resolutions")
            if(resolutions != null) {
                return resolutions.getJsonObject(resolution)
            }
        }
        return null
    }

    /**
     * 建構分辨率選項列表
     *
     * @param arCapabilities 能力定義陣列
     * @param resolution 當前分辨率 JSON 物件，或 null
     * @param currentIndex 儲存當前分辨率索引的 AtomicInteger
     * @param requirementsData 用於檢查需求條件的資料
     * @return 可用的分辨率列表，包含當前選中的索引
     */
    fun buildResolutionSettings(arCapabilities: JSONArray, resolution: JSONObject?, currentIndex: AtomicInteger?, requirementsData: HashMap<String, Any>): MutableList<ItemState> {
        var list = mutableListOf<ItemState>()

        // Reset before any work so the caller sees index 0 when the capabilities are empty,
        // nothing qualifies, or the current resolution is not among the results.
        currentIndex?.set(0)

        if(arCapabilities.length() > 0) {
            val capability = arCapabilities.getJsonObject(0)
            // The current configuration's resolution as "WIDTHxHEIGHT", compared below against
            // each key to find the selected entry.
            val currentResolution = formatResolution(resolution)
            val resolutions = capability.getJsonObject("resolutions")
            var resolutionSetting: ItemState? = null

            if(resolutions != null) {
                // 遍歷所有分辨率，檢查是否滿足需求
                val iterator = resolutions.keys()
                while(iterator.hasNext()) {
                    // Keys arrive in the JSONObject's iteration order; the sort below sets the
                    // final order.
                    val key = iterator.next() as String
                    val resolutionInfo = resolutions.getJsonObject(key)

                    if(resolutionInfo != null) {
                        // 檢查是否滿足 requirements
                        if(meetsRequirements(resolutionInfo, requirementsData)) {
                            // 檢查是否還有其他設定項目
                            val otherItems = buildFieldSettings(arCapabilities, key, resolution, false)
                            // A resolution gets the hidden flag when its info defines at least one
                            // listed field of a type that yields a value; only the count of built
                            // items matters here, not their values.
                            val dropdown = (otherItems.size > 0);

                            val label = resolutionInfo.opt("label") as? String
                            // Text is the label, value and extra both hold the resolutions key,
                            // and callback is the info object whose width and height sortSettings
                            // reads, so each info must hold Int width and height. The item is
                            // created not enabled.
                            val setting = ItemState(ItemType.IMMUTABLE_TEXT, label, key, key, resolutionInfo, false, dropdown)
                            list.add(setting)

                            // Matches only when the key string equals the formatted current
                            // resolution, e.g. key "1280x720" against a configuration holding
                            // width 1280 and height 720.
                            if(currentResolution == setting.value) {
                                resolutionSetting = setting
                            }
                        }
                    }
                }

                // Sorting produces a new order, so the current item's position must be looked up
                // after this step rather than tracked while iterating.
                val sortedList = sortSettings(list)
                if(sortedList != null) {
                    list = sortedList.toMutableList()

                    if(currentResolution != null && resolutionSetting != null) {
                        // ItemState does not override equals, so indexOf finds this exact
                        // instance. The result is its position in the largest-first order.
                        val index = list.indexOf(resolutionSetting)
                        currentIndex?.set(index)
                    }
                }
            }
        }
        return list
    }

    /**
     * 取得特定分辨率的其他設定項目
     *
     * @param arCapabilities 能力定義陣列
     * @param videoQualityKey 分辨率字串
     * @param cameraInfo 當前的JSON設定
     * @return 其他設定項目列表
     */
    fun getFieldSettings(arCapabilities: JSONArray, videoQualityKey: String, cameraInfo: JSONObject?): MutableList<ItemState> {
        // Same as buildFieldSettings with ignoreInitial false, so values already in cameraInfo
        // take precedence over defaults.
        return buildFieldSettings(arCapabilities, videoQualityKey, cameraInfo, false)
    }

    /**
     * 建構分辨率的其他設定項目
     *
     * @param capabilities 能力定義陣列
     * @param resolution 分辨率字串
     * @param cameraInfo 當前的JSON設定
     * @param ignoreInitial 是否忽略 initial 值（用於查詢不依賴當前值的設定項目）
     * @return 設定項目列表
     */
    fun buildFieldSettings(capabilities: JSONArray, resolution: String?, cameraInfo: JSONObject?, ignoreInitial: Boolean): MutableList<ItemState> {
        val list = mutableListOf<ItemState>()
        // Nothing is built unless the key resolves to an info object in the first capability.
        val resolutionInfo = getResolutionInfo(capabilities, resolution)

        if(resolutionInfo != null) {
            val capability = capabilities.getJsonObject(0)
            // The capability's "fields" array fixes which fields are considered and their order in
            // the result. A field listed there but absent from this resolution's info is skipped.
            val fields = capability?.getJsonArray("fields")

            if(fields != null) {
                for(index in 0 until fields.length()) {
                    // Entries in "fields" that are not strings are passed over.
                    val field = getValue(fields, index) as? String
                    if(field != null) {
                        // 取得該欄位的資訊
                        val fieldData = resolutionInfo.getJsonObject(field)
                        if(fieldData != null) {
                            // 計算當前數值
                            val currentValue = when (getString(fieldData, "type")) {
                                "range" -> {
                                    // Range fields use the configured value, else a default.
                                    // Example: min 0, max 10, default 15 gives fallback 0 + (10 -
                                    // 0) / 2 = 5, while a configured 12 is clamped to 10.
                                    val range = fieldData.getJsonObject("range")
                                    if(range == null) {
                                        null
                                    } else {
                                        val rangeMin = range.opt("min") as? Int
                                        val rangeMax = range.opt("max") as? Int

                                        if(rangeMin != null && rangeMax != null) {
                                            // findBestResolution sets ignoreInitial when it falls
                                            // back to the capability schema, so the schema's
                                            // values give way to the capability defaults.
                                            val initial = if(ignoreInitial) null else getInteger(cameraInfo, field)
                                            val default = getInteger(fieldData, "default")
                                            // 預設值不存在或超出範圍時改用範圍中間值
                                            val fallback = if(default == null || default < rangeMin || default > rangeMax) rangeMin + (rangeMax - rangeMin) / 2 else default
                                            // A configured value is taken even when out of range;
                                            // the clamp that follows pulls it back inside min and
                                            // max.
                                            val base = initial ?: fallback

                                            // 確保值在有效範圍內
                                            MathUtils.clamp(base, rangeMin, rangeMax)
                                        } else {
                                            null
                                        }
                                    }
                                }
                                "list" -> {
                                    // List fields use the configured value, else the default if it
                                    // is one of the values, else the middle entry.
                                    val list = fieldData.getJsonObject("list")
                                    val values = list?.optJSONArray("values")

                                    if(list == null || values == null) {
                                        null
                                    } else {
                                        val initial = if(ignoreInitial) null else getInteger(cameraInfo, field)
                                        var default = getInteger(fieldData, "default")

                                        // 確保預設值在列表中存在
                                        if(default != null) {
                                            var found = false
                                            // Entries that are not Int count as no match; a
                                            // failing read is logged and the scan moves on.
                                            for(i in 0 until values.length()) {
                                                val number = try {
                                                    values.get(i) as? Int
                                                } catch(e: Exception) {
                                                    log(false, e.message)
                                                    null
                                                }

                                                if(number != null && number == default) {
                                                    found = true
                                                    break
                                                }
                                            }

                                            if(!found) {
                                                // A default not among the values is replaced by the
                                                // middle entry. For [1, 2, 4, 8] and default 3,
                                                // index 4 / 2 = 2 gives 4.
                                                default = values.get(values.length() / 2) as Int
                                            }
                                        } else {
                                            // With no default the middle entry is taken the same
                                            // way; for an even count this is the upper of the two
                                            // middle entries.
                                            default = values.get(values.length() / 2) as Int
                                        }

                                        // default is set on every path above, so the !! holds. A
                                        // configured value takes precedence and is bounded only by
                                        // the clamp below.
                                        val base = initial ?: default!!
                                        // The first and last entries bound the clamp, so the
                                        // values are expected in ascending order. For example, a
                                        // configured 16 with [1, 2, 4, 8] becomes 8.
                                        val rangeMin = values.get(0) as Int
                                        val rangeMax = values.get(values.length() - 1) as Int
                                        MathUtils.clamp(base, rangeMin, rangeMax)
                                    }
                                }
                                else -> {
                                    null
                                }
                            }

                            // 計算値
                            val extraValue = if(currentValue != null) {
                                // Options are built only for fields that produced a value, so
                                // unknown types and incomplete definitions add no item.
                                val options = JSONObject()

                                // 建構選項
                                when (getString(fieldData, "type")) {
                                    "range" -> {
                                        val range = fieldData.getJsonObject("range")
                                        if(range != null) {
                                            val rangeMin = range.opt("min") as? Int
                                            val rangeMax = range.opt("max") as? Int

                                            if(rangeMin != null && rangeMax != null) {
                                                // Range items expose their bounds as min-value and
                                                // max-value for whatever edits them.
                                                options.put("min-value", rangeMin)
                                                options.put("max-value", rangeMax)
                                            }
                                        }
                                    }
                                    "list" -> {
                                        val list = fieldData.getJsonObject("list")
                                        if(list != null) {
                                            val values = list.optJSONArray("values")
                                            if(values != null) {
                                                // Each list entry becomes {"value": n}; numbers are
                                                // truncated with toInt and numeric strings are
                                                // parsed, e.g. "30" gives 30.
                                                val option = JSONArray()

                                                for(i in 0 until values.length()) {
                                                    val item = JSONObject()
                                                    val temp = values.get(i)
                                                    val number = try {
                                                        if(temp is Number) temp.toInt() else (temp as String).toInt()
                                                    } catch(e: Exception) {
                                                        // An entry that is neither a number nor a numeric
                                                        // string aborts the whole build with a JSONException
                                                        // naming its index.
                                                        throw JSONException("JSONArray[" + i + "] is not a number.")
                                                    }
                                                    item.put("value", number)
                                                    option.put(item)
                                                }
                                                options.put("option", option)
                                            }
                                        }
                                    }
                                }

                                // 建構值
                                val item = when (getString(fieldData, "type")) {
                                    "range" -> {
                                        // Field items carry the field name as both text and value,
                                        // the computed current value as extra and the options as
                                        // callback. applySettings later writes extra under the
                                        // name held in value.
                                        ItemState(ItemType.RANGE, field, field, currentValue, options, true, false)
                                    }
                                    "list" -> {
                                        ItemState(ItemType.LIST, field, field, currentValue, options, true, false)
                                    }
                                    else -> {
                                        null
                                    }
                                }
                                item
                            } else {
                                null
                            }

                            if(extraValue != null) {
                                list.add(extraValue)
                            }
                        }
                    }
                }
            }
        }
        return list
    }

    /**
     * 排序設定項目列表
     *
     * 按寬度（再按高度）降序排列，用於決定選擇列表中項目的順序
     * 較大的分辨率會排在前面
     *
     * @param settings 要排序的設定項目列表
     * @return 排序後的列表，如果原列表為 null 則返回 null
     */
    fun sortSettings(settings: List<ItemState>?): List<ItemState>? {
        if(settings == null) {
            return null
        }
        // Example: 1280x720, 1920x1200 and 1920x1080 come out as 1920x1200, 1920x1080, 1280x720.
        // asReversed returns a reversed view, which callers copy with toMutableList.
        return settings.sortedWith(compareBy(DimensionSelector.WIDTH, DimensionSelector.HEIGHT)).asReversed()
    }

    /**
     * 將設定列表套用到JSON設定
     *
     * @param config 當前的JSON設定
     * @param settings 要套用的設定項目列表
     * @return 更新後的JSON設定
     */
    fun applySettings(config: JSONObject?, settings: MutableList<ItemState>): JSONObject {
        // The configuration is copied by serializing and reparsing it, so the caller's object is
        // not changed.
        val modifiedConfig = JSONObject(config.toString())

        if(config != null) {
            for(setting in settings) {
                // Each setting's value must be a String field name. Within this object the list
                // always comes from buildFieldSettings, whose items hold the field name in value.
                val name = setting.value as String
                // Only keys already present are overwritten, so a field the configuration lacks is
                // not added.
                if(modifiedConfig.has(name)) {
                    modifiedConfig.put(name, setting.extra)
                }
            }
        }
        return modifiedConfig
    }

    /**
     * 根據新的分辨率更新設定
     *
     * @param settings 當前的JSON設定
     * @param capabilities 能力定義陣列
     * @param resolution 新的分辨率字串
     * @param ignoreInitial 是否忽略當前設定中的 initial 值
     * @return 更新後的JSON設定
     */
    fun buildResolutionJson(settings: JSONObject?, capabilities: JSONArray, resolution: String?, ignoreInitial: Boolean): JSONObject {
        // With null settings no fields are built and an empty object is returned.
        var modifiedConfig = if(settings != null) JSONObject(settings.toString()) else JSONObject()

        if(settings != null) {
            // 建構新的設定項目
            val list = buildFieldSettings(capabilities, resolution, settings, ignoreInitial)

            // 更新 JSON 設定
            val sample = JSONObject(modifiedConfig.toString())
            // The new resolution's width and height come from its info and go into the copy's
            // existing "resolution" object. If the copy has none, nothing is added, and
            // formatResolution will still report the old resolution or none.
            val resolutionInfo = getResolutionInfo(capabilities, resolution)
            if(resolutionInfo != null) {
                val width = getInteger(resolutionInfo, "width")
                val height = getInteger(resolutionInfo, "height")

                if(width != null && height != null) {
                    val resInfo = sample.getJsonObject("resolution")
                    if(resInfo != null) {
                        resInfo.put("width", width)
                        resInfo.put("height", height)
                        sample.put("resolution", resInfo)
                    }
                }
            }

            // 應用新的設定
            modifiedConfig = applySettings(sample, list)
        }
        return modifiedConfig
    }

    /**
     * 此函數接收當前的JSON設定和新的分辨率，會建構其他設定項目
     * 並更新 JSON 設定，使其反映新的分辨率
     *
     * @param settings 當前的JSON設定
     * @param arCapabilities 能力定義陣列
     * @param resolutionKey 新的分辨率字串
     * @return 更新後的JSON設定
     */
    fun getResolutionJson(settings: JSONObject?, arCapabilities: JSONArray, resolutionKey: String): JSONObject {
        // Starts from the configuration's own field values, so they are kept, clamped to the new
        // resolution's limits.
        return buildResolutionJson(settings, arCapabilities, resolutionKey, false)
    }

    /**
     * 取得當前設定以及其他標籤含有括號的設定項目，並記錄當前設定排序後的索引
     */
    fun filterBracketedSettings(settings: List<ItemState>, currentSetting: ItemState, currentIndex: AtomicInteger): MutableList<ItemState> {
        var list = mutableListOf<ItemState>()
        // The current setting is always in the result. It is added first so its own label never
        // filters it out.
        list.add(currentSetting)
        for(setting in settings) {
            val currentValue = currentSetting.value as? String
            val value = setting.value as? String
            // Items with the same value as the current one are skipped so it is not added twice.
            // If the current value is not a String, only the current setting is returned.
            if(currentValue != null && value != null && currentValue != value) {
                // Each item that reaches this point must have non-null text.
                val text = setting.text!!
                if(text.contains("(")) {
                    list.add(setting)
                }
            }
        }
        // After the largest-first sort, currentIndex gets the current setting's position, found by
        // identity since ItemState has no equals override.
        val newList = sortSettings(list)
        if(newList != null) {
            list = newList.toMutableList()
            currentIndex.set(list.indexOf(currentSetting))
        }
        return list
    }

    /**
     * 過濾掉與當前設定相同以及標籤含有括號的設定項目
     */
    fun filterOtherSettings(settings: MutableList<ItemState>, resolutionSetting: ItemState?): MutableList<ItemState>? {
        var list = mutableListOf<ItemState>()
        for(setting in settings) {
            // With no resolutionSetting the compared value is null, so items whose value is null
            // or not a String are dropped too.
            val currentValue = if(resolutionSetting != null) resolutionSetting.value as? String else null
            val value = setting.value as? String
            if(currentValue != value) {
                val text = setting.text!!
                if(!text.contains("(")) {
                    list.add(setting)
                }
            }
        }
        val newList = sortSettings(list)
        if(newList != null) {
            list = newList.toMutableList()
        }
        // An empty result is reported as null rather than an empty list.
        return if(list.size <= 0) null else list
    }

    /**
     * 當前設定的分辨率不受支援時，改用最佳的分辨率
     *
     * @param settings 當前的JSON設定
     * @param arCapabilities 能力定義陣列
     * @param requirementsData 用於檢查需求條件的資料
     * @return 受支援的JSON設定
     */
    fun ensureSupportedResolution(settings: JSONObject?, arCapabilities: JSONArray, requirementsData: HashMap<String, Any>): JSONObject {
        // This copy is returned when the current resolution is supported or when no replacement
        // can be found. In the second case an unsupported configuration comes back unchanged.
        val modifiedConfig = if(settings != null) JSONObject(settings.toString()) else JSONObject()
        if(!isResolutionSupported(arCapabilities, settings, requirementsData)) {
            val bestResolution = findBestResolution(settings, arCapabilities, requirementsData)
            if(bestResolution != null) {
                return bestResolution
            }
        }
        return modifiedConfig
    }

    /**
     * 檢查分辨率是否被支援
     *
     * @param capabilities 能力定義陣列
     * @param data 要檢查的分辨率 JSON
     * @param requirementsData 用於檢查需求條件的資料
     * @return 如果支援返回 true，否則返回 false
     */
    fun isResolutionSupported(capabilities: JSONArray, data: JSONObject?, requirementsData: HashMap<String, Any>): Boolean {
        // A configuration without an Int width and height, or with a resolution missing from the
        // capability, counts as unsupported.
        val resolution = formatResolution(data)
        if(resolution != null) {
            val resInfo = getResolutionInfo(capabilities, resolution)
            if(resInfo != null) {
                return meetsRequirements(resInfo, requirementsData)
            }
        }
        return false
    }

    /**
     * 找到並返回最佳的分辨率
     *
     * @param data 當前的JSON設定
     * @param arCapabilities 能力定義陣列
     * @param requirementsData 用於檢查需求條件的資料
     * @return 最佳的分辨率JSON
     */
    fun findBestResolution(data: JSONObject?, arCapabilities: JSONArray, requirementsData: HashMap<String, Any>): JSONObject? {
        // Stays null when there are no capabilities or no "default" key, or when neither the
        // default nor any resolution qualifies.
        var modifiedConfig: JSONObject? = null

        if(arCapabilities.length() > 0) {
            // 取得預設分辨率
            val capability = arCapabilities.getJsonObject(0)
            if(capability != null) {
                // The capability's "default" string names the preferred resolutions key.
                val defaultResolution = getString(capability, "default")
                if(defaultResolution != null) {
                    val schema = capability.getJsonObject("schema")
                    // Without a configuration, the capability's "schema" is the base. The identity
                    // check passed to buildResolutionJson then makes it ignore the schema's values
                    // and use the capability defaults.
                    val cameraInfo = data ?: schema

                    // 建構預設分辨率的JSON
                    val sample = buildResolutionJson(cameraInfo, arCapabilities, defaultResolution, cameraInfo === schema)

                    // 檢查是否受支援，如果不支援則選擇最大分辨率
                    if(isResolutionSupported(arCapabilities, sample, requirementsData)) {
                        // The default is kept only if the rebuilt configuration's resolution
                        // passes meetsRequirements. This relies on the base having a "resolution"
                        // object for buildResolutionJson to update.
                        modifiedConfig = sample
                    } else {
                        // 取得所有支援的分辨率並選擇最大的
                        val otherSettings = buildResolutionSettings(arCapabilities, null, null, requirementsData)
                        if(otherSettings.size > 0) {
                            // Index 0 is the largest qualifying resolution because
                            // buildResolutionSettings returns its list largest first. This pick is
                            // not checked again.
                            val temp = otherSettings[0].value as String
                            val config = buildResolutionJson(cameraInfo, arCapabilities, temp, cameraInfo === schema)
                            modifiedConfig = config
                        }
                    }
                }
            }
        }
        return modifiedConfig
    }

    /**
     * 排序設定項目時使用的寬度或高度選擇器
     *
     * @param index 0 表示取寬度，1 表示取高度
     */
    private class DimensionSelector internal constructor(private val index: Int): (ItemState) -> Int
    {
        /**
         * 從設定項目的 callback 中提取寬度或高度
         */
        override fun invoke(input: ItemState): Int {
            // Index 0 reads width and any other index reads height. A callback without that key,
            // or with a non-Int value, makes the cast throw.
            return when(this.index) {
                0 -> input.callback?.opt("width") as Int
                else -> input.callback?.opt("height") as Int
            }
        }

        // The two shared instances let sortSettings compare by width and break ties by height.
        companion object {
            /**
             * 按寬度排序
             */
            val WIDTH = DimensionSelector(0)
            /**
             * 按高度排序
             */
            val HEIGHT = DimensionSelector(1)
        }
    }

    /**
     * 檢查資料是否滿足需求條件
     *
     * @param data 要檢查的資料 JSON
     * @return 如果滿足所有需求則返回 true，否則返回 false
     */
    fun meetsRequirements(data: JSONObject, requirementsData: HashMap<String, Any>): Boolean {
        // An info object without "requirements" has no conditions and always passes.
        val requirementsObj = data.getJsonObject("requirements")
        if (requirementsObj != null) {
            // 檢查 requirements 中定義的條件
            val iterator = requirementsObj.keys()
            while (iterator.hasNext()) {
                val key = iterator.next() as String
                // Each requirement maps a key to an array of allowed values; keys whose entry is
                // not read as an array are ignored.
                val allowedValues = requirementsObj.getJsonArray(key)
                if (allowedValues != null) {
                    // 如果 requirements 定義了某個欄位的允許值
                    if (!requirementsData.containsKey(key)) {
                        // 如果無法取得該欄位的值，則不滿足需求
                        return false
                    }

                    // The key must be present in requirementsData; a missing key already failed
                    // the check above.
                    val targetValue = requirementsData[key]
                    // 檢查目標值是否在允許的值列表中
                    var found = false
                    for (j in 0 until allowedValues.length()) {
                        // Values are compared with equals, so their types must match, and an Int
                        // 30 does not equal a Long 30. Example: {"mode":["a","b"]} with mode = "c"
                        // fails.
                        if (targetValue == getValue(allowedValues, j)) {
                            found = true
                            break
                        }
                    }

                    if (!found) {
                        // 目標值不在允許的值列表中，不滿足需求
                        return false
                    }
                }
            }
        }
        // Reached only when every array-valued requirement found its value among the allowed ones.
        return true
    }
}
