/*
 * Fills the inherited atlas map with 100 entries, keyed 1 to 100, giving where each named image
 * sits inside one 1830x4092 texture for xxxhdpi screens. All of the work is in the constructor. It
 * sets the inherited mSize first, then builds one AtlasData per image and hands each the same
 * mSize. Each entry pairs a pixel region of the atlas with an inner rectangle and a frame size.
 * The region and the inner rectangle always have the same width and height, and the inner
 * rectangle says where that region falls inside the image's full frame.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Table of the same 100 named images as Atlasxhdpi, packed for xxxhdpi into one 1830x4092 texture.
 */
public class Atlasxxxhdpi extends AtlasMap
{

    /**
     * Builds the whole table eagerly, so each new instance allocates all 100 AtlasData objects
     * before anything can look one up.
     */
    Atlasxxxhdpi() {
        super();
        // Must be assigned before the first put because every entry is built with this same Point.
        // The bounds hold every region: the largest right edge is 1826, and the largest bottom is
        // 4088 (ic_call, ic_calendar, ic_location).
        mSize = new Point(1830, 4092);
        // The region 1626..1824 by 1438..1636 is 198x198, the same size as the inner rectangle
        // 4..202 by 4..202. So the stored pixels sit 4 px from the left and top of a 208x208 frame
        // and 6 px from its right and bottom. The flag is true here, as it is in each entry whose
        // inner rectangle is smaller than the frame.
        mAtlasMap.put(1,new AtlasData("btn_4k_record",new Rect(1626,1438,1824,1636),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(2,new AtlasData("btn_4k_record_pressed",new Rect(942,3018,1140,3216),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        // The flag is false exactly where the inner rectangle starts at 0,0 and fills the whole
        // frame. Here that is 30x68, the same as the region 990..1020 by 2336..2404.
        mAtlasMap.put(3,new AtlasData("btn_cling_normal.9",new Rect(990,2336,1020,2404),false,new Rect(0,0,30,68),new Point(30,68), mSize));
        mAtlasMap.put(4,new AtlasData("btn_cling_pressed.9",new Rect(942,2758,972,2826),false,new Rect(0,0,30,68),new Point(30,68), mSize));
        // The two expose buttons are stored whole at 392x392, side by side on the same rows
        // 2450..2842, starting at x 990 and x 1392.
        mAtlasMap.put(5,new AtlasData("btn_expose_active",new Rect(990,2450,1382,2842),false,new Rect(0,0,392,392),new Point(392,392), mSize));
        mAtlasMap.put(6,new AtlasData("btn_expose_normal",new Rect(1392,2450,1784,2842),false,new Rect(0,0,392,392),new Point(392,392), mSize));
        mAtlasMap.put(7,new AtlasData("btn_ff_switch",new Rect(1150,3018,1348,3216),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(8,new AtlasData("btn_ff_switch_pressed",new Rect(936,3226,1134,3424),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(9,new AtlasData("btn_pause",new Rect(936,3434,1134,3632),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(10,new AtlasData("btn_pause_pressed",new Rect(1144,3226,1342,3424),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        // btn_play uses a smaller 176x176 frame than the other buttons. Its 162x162 region
        // (1352..1514) sits at offset 6,6, leaving 8 px on the right and bottom.
        mAtlasMap.put(11,new AtlasData("btn_play",new Rect(1352,3518,1514,3680),true,new Rect(6,6,168,168),new Point(176,176), mSize));
        mAtlasMap.put(12,new AtlasData("btn_record",new Rect(936,3642,1134,3840),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(13,new AtlasData("btn_record_pressed",new Rect(1144,3434,1342,3632),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(14,new AtlasData("btn_slo_mo_record",new Rect(1144,3642,1342,3840),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(15,new AtlasData("btn_slo_mo_record_pressed",new Rect(936,3850,1134,4048),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(16,new AtlasData("btn_stop",new Rect(1144,3850,1342,4048),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        mAtlasMap.put(17,new AtlasData("btn_stop_pressed",new Rect(1358,3114,1556,3312),true,new Rect(4,4,202,202),new Point(208,208), mSize));
        // The 410x412 bubble is placed at 64,90 in a 536x536 frame. That leaves 62 px on the right
        // (536-474) and 34 px at the bottom (536-502). count_burst_bubble uses the same placement.
        mAtlasMap.put(18,new AtlasData("count_aov_bubble",new Rect(570,2336,980,2748),true,new Rect(64,90,474,502),new Point(536,536), mSize));
        mAtlasMap.put(19,new AtlasData("count_burst_bubble",new Rect(1036,2028,1446,2440),true,new Rect(64,90,474,502),new Point(536,536), mSize));
        // The frame is not square here (186x188). The inner rectangle 2..186 by 0..186 leaves a 2
        // px strip on the left and at the bottom, and none on the right or top.
        mAtlasMap.put(20,new AtlasData("fab_mini_bg",new Rect(1352,3322,1536,3508),true,new Rect(2,0,186,186),new Point(186,188), mSize));
        mAtlasMap.put(21,new AtlasData("focus_10",new Rect(654,1320,1112,1778),false,new Rect(0,0,458,458),new Point(458,458), mSize));
        mAtlasMap.put(22,new AtlasData("gallery_pulltab",new Rect(1450,2852,1814,3104),true,new Rect(10,14,374,266),new Point(374,276), mSize));
        mAtlasMap.put(23,new AtlasData("gesture_back",new Rect(654,778,1150,1310),true,new Rect(78,28,574,560),new Point(600,588), mSize));
        mAtlasMap.put(24,new AtlasData("gesture_front",new Rect(4,2616,556,3056),true,new Rect(24,130,576,570),new Point(600,588), mSize));
        mAtlasMap.put(25,new AtlasData("handle",new Rect(1620,2322,1742,2436),false,new Rect(0,0,122,114),new Point(122,114), mSize));
        // This is the tallest region, 640x1046 at the atlas corner 4,4. The three other
        // help_*_port and help_gesture entries also use a 1312x1332 frame, each with its own
        // offset for the smaller stored piece.
        mAtlasMap.put(26,new AtlasData("help_drag_to_zoom_port",new Rect(4,4,644,1050),true,new Rect(432,32,1072,1078),new Point(1312,1332), mSize));
        mAtlasMap.put(27,new AtlasData("help_gesture_back",new Rect(654,4,1280,768),true,new Rect(402,296,1028,1060),new Point(1312,1332), mSize));
        mAtlasMap.put(28,new AtlasData("help_gesture_front",new Rect(4,1870,560,2606),true,new Rect(442,322,998,1058),new Point(1312,1332), mSize));
        mAtlasMap.put(29,new AtlasData("help_pulltab",new Rect(566,2758,932,3010),true,new Rect(0,14,366,266),new Point(374,276), mSize));
        mAtlasMap.put(30,new AtlasData("help_touch_anywhere_port",new Rect(4,1060,644,1860),true,new Rect(432,278,1072,1078),new Point(1312,1332), mSize));
        mAtlasMap.put(31,new AtlasData("ic_4k_video",new Rect(1510,3962,1602,4026),true,new Rect(2,16,94,80),new Point(96,96), mSize));
        mAtlasMap.put(32,new AtlasData("ic_add_contact",new Rect(1654,3792,1746,3858),true,new Rect(2,14,94,80),new Point(96,96), mSize));
        mAtlasMap.put(33,new AtlasData("ic_calendar",new Rect(102,4000,182,4088),true,new Rect(8,4,88,92),new Point(96,96), mSize));
        mAtlasMap.put(34,new AtlasData("ic_call",new Rect(4,4000,92,4088),true,new Rect(4,4,92,92),new Point(96,96), mSize));
        mAtlasMap.put(35,new AtlasData("ic_copy",new Rect(1744,1874,1826,1966),true,new Rect(4,2,86,94),new Point(96,96), mSize));
        mAtlasMap.put(36,new AtlasData("ic_debug",new Rect(1352,3690,1502,3838),true,new Rect(10,10,160,158),new Point(168,168), mSize));
        mAtlasMap.put(37,new AtlasData("ic_debug_pressed",new Rect(1352,3848,1500,3996),true,new Rect(10,10,158,158),new Point(168,168), mSize));
        mAtlasMap.put(38,new AtlasData("ic_delete",new Rect(1752,2364,1822,2434),true,new Rect(34,34,104,104),new Point(140,140), mSize));
        mAtlasMap.put(39,new AtlasData("ic_email",new Rect(1714,3868,1798,3936),true,new Rect(6,14,90,82),new Point(96,96), mSize));
        mAtlasMap.put(40,new AtlasData("ic_fab_barcode",new Rect(890,1788,986,1854),true,new Rect(0,16,96,82),new Point(96,96), mSize));
        mAtlasMap.put(41,new AtlasData("ic_fab_bcr",new Rect(774,3998,870,4064),true,new Rect(0,16,96,82),new Point(96,96), mSize));
        mAtlasMap.put(42,new AtlasData("ic_fab_ocr",new Rect(266,4000,362,4078),true,new Rect(0,18,96,96),new Point(96,96), mSize));
        mAtlasMap.put(43,new AtlasData("ic_fab_qrcode",new Rect(584,3998,670,4082),true,new Rect(4,6,90,90),new Point(96,96), mSize));
        mAtlasMap.put(44,new AtlasData("ic_fab_ring",new Rect(1588,1646,1806,1864),false,new Rect(0,0,218,218),new Point(218,218), mSize));
        mAtlasMap.put(45,new AtlasData("ic_flash_auto",new Rect(1702,3324,1790,3420),true,new Rect(4,0,92,96),new Point(96,96), mSize));
        mAtlasMap.put(46,new AtlasData("ic_flash_off",new Rect(1710,3430,1790,3526),true,new Rect(8,0,88,96),new Point(96,96), mSize));
        mAtlasMap.put(47,new AtlasData("ic_flash_on",new Rect(1036,1862,1084,1958),true,new Rect(22,0,70,96),new Point(96,96), mSize));
        mAtlasMap.put(48,new AtlasData("ic_focus_lock_green",new Rect(1672,3584,1764,3676),false,new Rect(0,0,92,92),new Point(92,92), mSize));
        mAtlasMap.put(49,new AtlasData("ic_focus_touch",new Rect(1750,2172,1818,2268),true,new Rect(14,0,82,96),new Point(96,96), mSize));
        mAtlasMap.put(50,new AtlasData("ic_geo_tag",new Rect(1750,3114,1818,3206),true,new Rect(14,2,82,94),new Point(96,96), mSize));
        mAtlasMap.put(51,new AtlasData("ic_hdr",new Rect(1352,4006,1448,4050),true,new Rect(0,24,96,68),new Point(96,96), mSize));
        mAtlasMap.put(52,new AtlasData("ic_hdr_auto",new Rect(744,1788,880,1854),true,new Rect(0,6,136,72),new Point(136,96), mSize));
        mAtlasMap.put(53,new AtlasData("ic_hdr_off",new Rect(1160,882,1256,974),true,new Rect(0,2,96,94),new Point(96,96), mSize));
        mAtlasMap.put(54,new AtlasData("ic_help",new Rect(1588,1874,1734,2018),true,new Rect(10,8,156,152),new Point(168,168), mSize));
        mAtlasMap.put(55,new AtlasData("ic_help_pressed",new Rect(1546,3324,1692,3468),true,new Rect(10,8,156,152),new Point(168,168), mSize));
        mAtlasMap.put(56,new AtlasData("ic_iso",new Rect(1612,4022,1704,4068),true,new Rect(2,24,94,70),new Point(96,96), mSize));
        mAtlasMap.put(57,new AtlasData("ic_location",new Rect(192,4000,256,4088),true,new Rect(16,6,80,94),new Point(96,96), mSize));
        mAtlasMap.put(58,new AtlasData("ic_low_light",new Rect(1358,3018,1438,3102),true,new Rect(10,6,90,90),new Point(96,96), mSize));
        mAtlasMap.put(59,new AtlasData("ic_pan_left_indicator",new Rect(1800,3322,1826,3362),true,new Rect(8,12,34,52),new Point(42,62), mSize));
        mAtlasMap.put(60,new AtlasData("ic_pan_left_indicator_fast",new Rect(1122,1320,1150,1360),true,new Rect(8,12,36,52),new Point(42,62), mSize));
        mAtlasMap.put(61,new AtlasData("ic_pan_progression",new Rect(942,2852,1440,3008),false,new Rect(0,0,498,156),new Point(498,156), mSize));
        mAtlasMap.put(62,new AtlasData("ic_pan_right_indicator",new Rect(1800,3372,1826,3412),true,new Rect(8,12,34,52),new Point(42,62), mSize));
        mAtlasMap.put(63,new AtlasData("ic_pan_right_indicator_fast",new Rect(1588,1562,1616,1602),true,new Rect(8,12,36,52),new Point(42,62), mSize));
        mAtlasMap.put(64,new AtlasData("ic_panorama",new Rect(1612,3868,1704,3938),true,new Rect(2,12,94,82),new Point(96,96), mSize));
        mAtlasMap.put(65,new AtlasData("ic_pause_indicator",new Rect(880,3998,926,4058),true,new Rect(6,0,52,60),new Point(56,60), mSize));
        mAtlasMap.put(66,new AtlasData("ic_quickdraw",new Rect(1160,778,1256,872),true,new Rect(0,0,96,94),new Point(96,96), mSize));
        mAtlasMap.put(67,new AtlasData("ic_resolution",new Rect(996,1788,1092,1852),true,new Rect(0,16,96,80),new Point(96,96), mSize));
        mAtlasMap.put(68,new AtlasData("ic_save",new Rect(654,1788,734,1860),true,new Rect(30,34,110,106),new Point(140,140), mSize));
        mAtlasMap.put(69,new AtlasData("ic_search",new Rect(1752,2278,1826,2354),true,new Rect(10,8,84,84),new Point(96,96), mSize));
        mAtlasMap.put(70,new AtlasData("ic_share",new Rect(1750,2078,1826,2162),true,new Rect(10,6,86,90),new Point(96,96), mSize));
        mAtlasMap.put(71,new AtlasData("ic_shutter_sound",new Rect(1160,984,1256,1076),true,new Rect(0,2,96,94),new Point(96,96), mSize));
        mAtlasMap.put(72,new AtlasData("ic_slow_motion",new Rect(1612,3948,1704,4012),true,new Rect(2,16,94,80),new Point(96,96), mSize));
        mAtlasMap.put(73,new AtlasData("ic_sms",new Rect(680,3998,764,4082),true,new Rect(6,6,90,90),new Point(96,96), mSize));
        mAtlasMap.put(74,new AtlasData("ic_standard_video",new Rect(1714,3946,1806,4010),true,new Rect(2,16,94,80),new Point(96,96), mSize));
        mAtlasMap.put(75,new AtlasData("ic_status_flash_on",new Rect(1750,3216,1804,3312),false,new Rect(0,0,54,96),new Point(54,96), mSize));
        mAtlasMap.put(76,new AtlasData("ic_status_hdr_on",new Rect(1512,3796,1608,3846),true,new Rect(0,20,96,70),new Point(96,96), mSize));
        mAtlasMap.put(77,new AtlasData("ic_status_low_light",new Rect(1510,3856,1602,3952),true,new Rect(2,0,94,96),new Point(96,96), mSize));
        mAtlasMap.put(78,new AtlasData("ic_status_panorama_on",new Rect(372,4000,468,4078),true,new Rect(0,8,96,86),new Point(96,96), mSize));
        mAtlasMap.put(79,new AtlasData("ic_status_timer_10s",new Rect(1456,2322,1610,2418),false,new Rect(0,0,154,96),new Point(154,96), mSize));
        // This shares the 154x96 frame of ic_status_timer_10s but stores only 138 px of width from
        // x 0. The 16 px at the right of the frame are not in the atlas, so the flag is true.
        mAtlasMap.put(80,new AtlasData("ic_status_timer_3s",new Rect(1524,3584,1662,3680),true,new Rect(0,0,138,96),new Point(154,96), mSize));
        mAtlasMap.put(81,new AtlasData("ic_storage",new Rect(1750,1976,1826,2068),true,new Rect(10,2,86,94),new Point(96,96), mSize));
        mAtlasMap.put(82,new AtlasData("ic_sw_flash_mask",new Rect(1626,1096,1792,1428),false,new Rect(0,0,166,332),new Point(166,332), mSize));
        mAtlasMap.put(83,new AtlasData("ic_timer_10s",new Rect(1546,3478,1700,3574),false,new Rect(0,0,154,96),new Point(154,96), mSize));
        // Same frame as ic_timer_10s (154x96), trimmed to 132 px from the left. That leaves 22 px
        // at the right, against 16 px for ic_status_timer_3s.
        mAtlasMap.put(84,new AtlasData("ic_timer_3s",new Rect(1512,3690,1644,3786),true,new Rect(0,0,132,96),new Point(154,96), mSize));
        mAtlasMap.put(85,new AtlasData("ic_timer_off",new Rect(1654,3690,1744,3782),true,new Rect(2,2,92,94),new Point(96,96), mSize));
        mAtlasMap.put(86,new AtlasData("ic_weblink",new Rect(1714,4020,1810,4070),true,new Rect(0,20,96,70),new Point(96,96), mSize));
        mAtlasMap.put(87,new AtlasData("ic_wifi",new Rect(478,3998,574,4076),true,new Rect(0,10,96,88),new Point(96,96), mSize));
        // pause_overlay and rec_overlay fill one column at x 1290..1826, at rows 4..540 and
        // 550..1086. Both are stored whole at 536x536.
        mAtlasMap.put(88,new AtlasData("pause_overlay",new Rect(1290,4,1826,540),false,new Rect(0,0,536,536),new Point(536,536), mSize));
        mAtlasMap.put(89,new AtlasData("placeholder_empty",new Rect(1456,2028,1740,2312),false,new Rect(0,0,284,284),new Point(284,284), mSize));
        mAtlasMap.put(90,new AtlasData("placeholder_locked",new Rect(1566,3114,1740,3314),false,new Rect(0,0,174,200),new Point(174,200), mSize));
        mAtlasMap.put(91,new AtlasData("rec_overlay",new Rect(1290,550,1826,1086),false,new Rect(0,0,536,536),new Point(536,536), mSize));
        mAtlasMap.put(92,new AtlasData("record_indicator",new Rect(1756,3760,1812,3816),true,new Rect(0,2,56,58),new Point(56,60), mSize));
        mAtlasMap.put(93,new AtlasData("shutter_1",new Rect(4,3534,460,3990),true,new Rect(2,2,458,458),new Point(458,458), mSize));
        mAtlasMap.put(94,new AtlasData("shutter_2",new Rect(470,3066,926,3522),true,new Rect(2,2,458,458),new Point(458,458), mSize));
        mAtlasMap.put(95,new AtlasData("shutter_3",new Rect(470,3532,926,3988),true,new Rect(2,2,458,458),new Point(458,458), mSize));
        // Unlike shutter_1..3 and 5..7, whose regions are 456x456 at offset 2,2, this one is
        // 456x458 at offset 2,0. So it covers the full frame height.
        mAtlasMap.put(96,new AtlasData("shutter_4",new Rect(4,3066,460,3524),true,new Rect(2,0,458,458),new Point(458,458), mSize));
        mAtlasMap.put(97,new AtlasData("shutter_5",new Rect(1160,1096,1616,1552),true,new Rect(2,2,458,458),new Point(458,458), mSize));
        mAtlasMap.put(98,new AtlasData("shutter_6",new Rect(1122,1562,1578,2018),true,new Rect(2,2,458,458),new Point(458,458), mSize));
        mAtlasMap.put(99,new AtlasData("shutter_7",new Rect(570,1870,1026,2326),true,new Rect(2,2,458,458),new Point(458,458), mSize));
        // Keys run from 1 to 100 with no gaps, in the ascending order of the image names, so a key
        // is its name's position in that order.
        mAtlasMap.put(100,new AtlasData("spinner_white_16",new Rect(1754,3686,1818,3750),false,new Rect(0,0,64,64),new Point(64,64), mSize));
    }
}
