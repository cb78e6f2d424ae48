package com.pellator.traverclient.data;

/**
 * 酒店设施：CMD_MerchantInfo 的 Property.Prop_N，与房型属性的字段相同
 */
public class HotelProperty extends HotelRoomProperty {
}
