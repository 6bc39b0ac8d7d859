package app.camera.paging.settings

/**
 * ItemType - 設定類別型別
 *
 * 代表設定項目的類別
 */
enum class ItemType {
    /** 無法編輯的文字顯示 */
    IMMUTABLE_TEXT,
    /** 具有最小和最大值的數值範圍 */
    RANGE,
    /** 離散選項的列表 */
    LIST
}
