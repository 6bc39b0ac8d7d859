package app.camera.paging.settings

import org.json.JSONObject

/**
 * ItemState - 設定項目的狀態資訊
 *
 * 描述單一設定項目的顯示內容、數值、類別和互動特性。
 *
 * @property type 設定類別（IMMUTABLE_TEXT、RANGE 或 LIST）
 * @property text 設定名稱或顯示文字
 * @property value 設定值或識別碼
 * @property extra 額外資料（分辨率鍵或目前數值）
 * @property callback 設定定義（分辨率資訊或選項）
 * @property enabled 項目是否可以選擇
 * @property hidden 是否有隱藏的可選值
 */
class ItemState(
    val type: ItemType,
    val text: String?,
    val value: Any?,
    val extra: Any?,
    val callback: JSONObject?,
    val enabled: Boolean,
    val hidden: Boolean
)
