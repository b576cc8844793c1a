/*
 * Fills the inherited mAtlasMap with the same keys 1 to 100 and names as Atlasmdpi. Each row
 * carries the image's place in the atlas texture, a flag, a second rectangle, a point and the
 * shared mSize. Most sizes are about three times the mdpi ones: btn_4k_record's point is 156x156
 * against 52x52, but shutter_1's is 344x344 against 114x114, not 342, so the two tables do not
 * follow one exact factor. All the work is in the package-private constructor, and nothing else in
 * the class touches the table.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Table of the same 100 named images as Atlasxhdpi, packed for xxhdpi into one 1372x3069 texture.
 */
public class Atlasxxhdpi extends AtlasMap
{

    /**
     * Package-private like the Atlasmdpi constructor, so only the textureatlas package builds this
     * table.
     */
    Atlasxxhdpi() {
        // AtlasMap is fully constructed by this call, before mSize is set and any row is put.
        super();
        // Set before the first put because every AtlasData is handed mSize. The height 3069 is
        // exactly three times mdpi's 1023, while the width 1372 is 2 short of three times 458.
        // Rectangles reach right 1370 (pause_overlay, rec_overlay and the pan indicators at x
        // 1350) and bottom 3066 (ic_call, ic_calendar, ic_location).
        mSize = new Point(1372, 3069);
        // The atlas rectangle 1220..1369 by 1078..1227 is 149x149, the size of the second
        // rectangle 3..152, inside the 156x156 point. The inset is 3 here where mdpi uses 1, and
        // sprites on the left and top edges of this atlas start at 3 rather than 1.
        mAtlasMap.put(1,new AtlasData("btn_4k_record",new Rect(1220,1078,1369,1227),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(2,new AtlasData("btn_4k_record_pressed",new Rect(706,2264,855,2413),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        // As in mdpi, a false flag goes with a second rectangle that starts at 0,0 and fills the
        // point, here 22x51. The mdpi row is 8x17, so this one is not an exact triple in width.
        mAtlasMap.put(3,new AtlasData("btn_cling_normal.9",new Rect(742,1752,764,1803),false,new Rect(0,0,22,51),new Point(22,51), mSize));
        mAtlasMap.put(4,new AtlasData("btn_cling_pressed.9",new Rect(706,2068,728,2119),false,new Rect(0,0,22,51),new Point(22,51), mSize));
        // The expose buttons are 294x294, exactly three times mdpi's 98, and sit side by side in
        // the band 1838..2132. Active ends at 1036 and normal starts at 1044, an 8-pixel gap
        // against 2 in mdpi.
        mAtlasMap.put(5,new AtlasData("btn_expose_active",new Rect(742,1838,1036,2132),false,new Rect(0,0,294,294),new Point(294,294), mSize));
        mAtlasMap.put(6,new AtlasData("btn_expose_normal",new Rect(1044,1838,1338,2132),false,new Rect(0,0,294,294),new Point(294,294), mSize));
        mAtlasMap.put(7,new AtlasData("btn_ff_switch",new Rect(862,2264,1011,2413),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(8,new AtlasData("btn_ff_switch_pressed",new Rect(702,2420,851,2569),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(9,new AtlasData("btn_pause",new Rect(702,2576,851,2725),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(10,new AtlasData("btn_pause_pressed",new Rect(858,2420,1007,2569),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        // btn_play draws 122x122, inset by 4 inside a 132x132 point. The point is three times
        // mdpi's 44, but the inset is 4, not 6.
        mAtlasMap.put(11,new AtlasData("btn_play",new Rect(1014,2638,1136,2760),true,new Rect(4,4,126,126),new Point(132,132), mSize));
        mAtlasMap.put(12,new AtlasData("btn_record",new Rect(702,2732,851,2881),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(13,new AtlasData("btn_record_pressed",new Rect(858,2576,1007,2725),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(14,new AtlasData("btn_slo_mo_record",new Rect(858,2732,1007,2881),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(15,new AtlasData("btn_slo_mo_record_pressed",new Rect(702,2888,851,3037),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(16,new AtlasData("btn_stop",new Rect(858,2888,1007,3037),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        mAtlasMap.put(17,new AtlasData("btn_stop_pressed",new Rect(1018,2336,1167,2485),true,new Rect(3,3,152,152),new Point(156,156), mSize));
        // Both count bubbles share the 402x402 point, three times 134, and the second rectangle
        // 48,68..356,376, a 308x308 drawn part. In mdpi the same part is 102x104, so only here are
        // width and height equal.
        mAtlasMap.put(18,new AtlasData("count_aov_bubble",new Rect(428,1752,736,2060),true,new Rect(48,68,356,376),new Point(402,402), mSize));
        mAtlasMap.put(19,new AtlasData("count_burst_bubble",new Rect(777,1521,1085,1829),true,new Rect(48,68,356,376),new Point(402,402), mSize));
        // fab_mini_bg draws 138x140 at 2,0 inside a 140x141 point. mdpi draws it 46x46 at 0,0, so
        // the inset appears only at this density.
        mAtlasMap.put(20,new AtlasData("fab_mini_bg",new Rect(1014,2492,1152,2632),true,new Rect(2,0,140,140),new Point(140,141), mSize));
        mAtlasMap.put(21,new AtlasData("focus_10",new Rect(490,990,834,1334),false,new Rect(0,0,344,344),new Point(344,344), mSize));
        mAtlasMap.put(22,new AtlasData("gallery_pulltab",new Rect(1088,2139,1360,2329),true,new Rect(8,10,280,200),new Point(280,207), mSize));
        // gesture_back and gesture_front share the 450x441 point, drawing 372x399 at 58,21 and
        // 414x330 at 18,98.
        mAtlasMap.put(23,new AtlasData("gesture_back",new Rect(490,584,862,983),true,new Rect(58,21,430,420),new Point(450,441), mSize));
        mAtlasMap.put(24,new AtlasData("gesture_front",new Rect(3,1962,417,2292),true,new Rect(18,98,432,428),new Point(450,441), mSize));
        mAtlasMap.put(25,new AtlasData("handle",new Rect(1215,1742,1307,1828),false,new Rect(0,0,92,86),new Point(92,86), mSize));
        // Four help_ rows use a 984x999 point, three times 328x333. This one draws 480x784 at
        // 324,24 and, as in mdpi, is packed in the top-left corner of the atlas, here at 3,3.
        mAtlasMap.put(26,new AtlasData("help_drag_to_zoom_port",new Rect(3,3,483,787),true,new Rect(324,24,804,808),new Point(984,999), mSize));
        mAtlasMap.put(27,new AtlasData("help_gesture_back",new Rect(490,3,959,576),true,new Rect(302,222,771,795),new Point(984,999), mSize));
        mAtlasMap.put(28,new AtlasData("help_gesture_front",new Rect(3,1402,419,1954),true,new Rect(332,242,748,794),new Point(984,999), mSize));
        mAtlasMap.put(29,new AtlasData("help_pulltab",new Rect(424,2068,698,2258),true,new Rect(0,10,274,200),new Point(280,207), mSize));
        mAtlasMap.put(30,new AtlasData("help_touch_anywhere_port",new Rect(3,795,483,1395),true,new Rect(324,208,804,808),new Point(984,999), mSize));
        mAtlasMap.put(31,new AtlasData("ic_4k_video",new Rect(1132,2972,1200,3020),true,new Rect(2,12,70,60),new Point(72,72), mSize));
        mAtlasMap.put(32,new AtlasData("ic_add_contact",new Rect(1240,2844,1308,2894),true,new Rect(2,10,70,60),new Point(72,72), mSize));
        mAtlasMap.put(33,new AtlasData("ic_calendar",new Rect(76,3000,136,3066),true,new Rect(6,3,66,69),new Point(72,72), mSize));
        // The bottom strip keeps mdpi's left-to-right order. At y 3000 come ic_call at x 3,
        // ic_calendar 76, ic_location 144, ic_fab_ocr 200, ic_status_panorama_on 279 and ic_wifi
        // 358; then at y 2998 come ic_fab_qrcode 438, ic_sms 510, ic_fab_bcr 580 and
        // ic_pause_indicator 660.
        mAtlasMap.put(34,new AtlasData("ic_call",new Rect(3,3000,69,3066),true,new Rect(3,3,69,69),new Point(72,72), mSize));
        mAtlasMap.put(35,new AtlasData("ic_copy",new Rect(1308,1406,1369,1474),true,new Rect(3,2,64,70),new Point(72,72), mSize));
        // ic_debug draws 112x110 at 8,8 while ic_debug_pressed draws 110x110 at 8,8, both in a
        // 126x126 point. In mdpi the pair share the same 38x38 size, but here their drawn sizes
        // differ.
        mAtlasMap.put(36,new AtlasData("ic_debug",new Rect(1014,2768,1126,2878),true,new Rect(8,8,120,118),new Point(126,126), mSize));
        mAtlasMap.put(37,new AtlasData("ic_debug_pressed",new Rect(1014,2886,1124,2996),true,new Rect(8,8,118,118),new Point(126,126), mSize));
        mAtlasMap.put(38,new AtlasData("ic_delete",new Rect(1314,1773,1366,1825),true,new Rect(26,26,78,78),new Point(105,105), mSize));
        mAtlasMap.put(39,new AtlasData("ic_email",new Rect(1286,2901,1350,2953),true,new Rect(4,10,68,62),new Point(72,72), mSize));
        mAtlasMap.put(40,new AtlasData("ic_fab_barcode",new Rect(668,1341,740,1391),true,new Rect(0,12,72,62),new Point(72,72), mSize));
        mAtlasMap.put(41,new AtlasData("ic_fab_bcr",new Rect(580,2998,652,3048),true,new Rect(0,12,72,62),new Point(72,72), mSize));
        mAtlasMap.put(42,new AtlasData("ic_fab_ocr",new Rect(200,3000,272,3058),true,new Rect(0,14,72,72),new Point(72,72), mSize));
        mAtlasMap.put(43,new AtlasData("ic_fab_qrcode",new Rect(438,2998,503,3062),true,new Rect(3,4,68,68),new Point(72,72), mSize));
        mAtlasMap.put(44,new AtlasData("ic_fab_ring",new Rect(1191,1234,1355,1398),false,new Rect(0,0,164,164),new Point(164,164), mSize));
        mAtlasMap.put(45,new AtlasData("ic_flash_auto",new Rect(1276,2493,1342,2565),true,new Rect(3,0,69,72),new Point(72,72), mSize));
        mAtlasMap.put(46,new AtlasData("ic_flash_off",new Rect(1282,2572,1342,2644),true,new Rect(6,0,66,72),new Point(72,72), mSize));
        mAtlasMap.put(47,new AtlasData("ic_flash_on",new Rect(777,1396,813,1468),true,new Rect(16,0,52,72),new Point(72,72), mSize));
        mAtlasMap.put(48,new AtlasData("ic_focus_lock_green",new Rect(1254,2688,1323,2757),false,new Rect(0,0,69,69),new Point(69,69), mSize));
        mAtlasMap.put(49,new AtlasData("ic_focus_touch",new Rect(1312,1629,1364,1701),true,new Rect(10,0,62,72),new Point(72,72), mSize));
        mAtlasMap.put(50,new AtlasData("ic_geo_tag",new Rect(1312,2336,1364,2404),true,new Rect(10,2,62,70),new Point(72,72), mSize));
        mAtlasMap.put(51,new AtlasData("ic_hdr",new Rect(1014,3004,1086,3037),true,new Rect(0,18,72,51),new Point(72,72), mSize));
        // ic_hdr_auto's point is 102x72, exactly three times mdpi's 34x24, and its drawn part is
        // 102x50 at 0,4.
        mAtlasMap.put(52,new AtlasData("ic_hdr_auto",new Rect(558,1341,660,1391),true,new Rect(0,4,102,54),new Point(102,72), mSize));
        mAtlasMap.put(53,new AtlasData("ic_hdr_off",new Rect(870,662,942,730),true,new Rect(0,2,72,70),new Point(72,72), mSize));
        mAtlasMap.put(54,new AtlasData("ic_help",new Rect(1191,1406,1300,1514),true,new Rect(8,6,117,114),new Point(126,126), mSize));
        mAtlasMap.put(55,new AtlasData("ic_help_pressed",new Rect(1160,2493,1269,2601),true,new Rect(8,6,117,114),new Point(126,126), mSize));
        mAtlasMap.put(56,new AtlasData("ic_iso",new Rect(1209,3016,1277,3050),true,new Rect(2,18,70,52),new Point(72,72), mSize));
        mAtlasMap.put(57,new AtlasData("ic_location",new Rect(144,3000,192,3066),true,new Rect(12,4,60,70),new Point(72,72), mSize));
        mAtlasMap.put(58,new AtlasData("ic_low_light",new Rect(1018,2264,1078,2328),true,new Rect(8,4,68,68),new Point(72,72), mSize));
        // The pan indicators use a 32x46 point, not three times mdpi's 10x16, and draw 20x30
        // (plain) or 21x30 (fast) at 6,9.
        mAtlasMap.put(59,new AtlasData("ic_pan_left_indicator",new Rect(1350,2492,1370,2522),true,new Rect(6,9,26,39),new Point(32,46), mSize));
        mAtlasMap.put(60,new AtlasData("ic_pan_left_indicator_fast",new Rect(842,990,863,1020),true,new Rect(6,9,27,39),new Point(32,46), mSize));
        mAtlasMap.put(61,new AtlasData("ic_pan_progression",new Rect(706,2139,1080,2256),false,new Rect(0,0,374,117),new Point(374,117), mSize));
        mAtlasMap.put(62,new AtlasData("ic_pan_right_indicator",new Rect(1350,2529,1370,2559),true,new Rect(6,9,26,39),new Point(32,46), mSize));
        mAtlasMap.put(63,new AtlasData("ic_pan_right_indicator_fast",new Rect(1191,1172,1212,1202),true,new Rect(6,9,27,39),new Point(32,46), mSize));
        mAtlasMap.put(64,new AtlasData("ic_panorama",new Rect(1209,2901,1277,2954),true,new Rect(2,9,70,62),new Point(72,72), mSize));
        // ic_pause_indicator draws 35x45 at 4,0 in a 42x45 point, three times mdpi's 14x15.
        mAtlasMap.put(65,new AtlasData("ic_pause_indicator",new Rect(660,2998,695,3043),true,new Rect(4,0,39,45),new Point(42,45), mSize));
        mAtlasMap.put(66,new AtlasData("ic_quickdraw",new Rect(870,584,942,654),true,new Rect(0,0,72,70),new Point(72,72), mSize));
        mAtlasMap.put(67,new AtlasData("ic_resolution",new Rect(747,1341,819,1389),true,new Rect(0,12,72,60),new Point(72,72), mSize));
        mAtlasMap.put(68,new AtlasData("ic_save",new Rect(490,1341,550,1395),true,new Rect(22,26,82,80),new Point(105,105), mSize));
        mAtlasMap.put(69,new AtlasData("ic_search",new Rect(1314,1708,1369,1765),true,new Rect(8,6,63,63),new Point(72,72), mSize));
        mAtlasMap.put(70,new AtlasData("ic_share",new Rect(1312,1558,1368,1622),true,new Rect(8,4,64,68),new Point(72,72), mSize));
        mAtlasMap.put(71,new AtlasData("ic_shutter_sound",new Rect(870,738,942,806),true,new Rect(0,2,72,70),new Point(72,72), mSize));
        mAtlasMap.put(72,new AtlasData("ic_slow_motion",new Rect(1209,2961,1277,3009),true,new Rect(2,12,70,60),new Point(72,72), mSize));
        mAtlasMap.put(73,new AtlasData("ic_sms",new Rect(510,2998,574,3062),true,new Rect(4,4,68,68),new Point(72,72), mSize));
        mAtlasMap.put(74,new AtlasData("ic_standard_video",new Rect(1286,2960,1354,3008),true,new Rect(2,12,70,60),new Point(72,72), mSize));
        mAtlasMap.put(75,new AtlasData("ic_status_flash_on",new Rect(1312,2412,1352,2484),false,new Rect(0,0,40,72),new Point(40,72), mSize));
        mAtlasMap.put(76,new AtlasData("ic_status_hdr_on",new Rect(1134,2847,1206,2884),true,new Rect(0,15,72,52),new Point(72,72), mSize));
        mAtlasMap.put(77,new AtlasData("ic_status_low_light",new Rect(1132,2892,1200,2964),true,new Rect(2,0,70,72),new Point(72,72), mSize));
        mAtlasMap.put(78,new AtlasData("ic_status_panorama_on",new Rect(279,3000,351,3058),true,new Rect(0,6,72,64),new Point(72,72), mSize));
        // The two 10s timers fill a 116x72 point with the flag false. ic_status_timer_3s draws
        // 104x72 and ic_timer_3s 99x72 in the same point, with the flag true.
        mAtlasMap.put(79,new AtlasData("ic_status_timer_10s",new Rect(1092,1742,1208,1814),false,new Rect(0,0,116,72),new Point(116,72), mSize));
        mAtlasMap.put(80,new AtlasData("ic_status_timer_3s",new Rect(1143,2688,1247,2760),true,new Rect(0,0,104,72),new Point(116,72), mSize));
        mAtlasMap.put(81,new AtlasData("ic_storage",new Rect(1312,1482,1368,1550),true,new Rect(8,2,64,70),new Point(72,72), mSize));
        mAtlasMap.put(82,new AtlasData("ic_sw_flash_mask",new Rect(1220,822,1344,1071),false,new Rect(0,0,124,249),new Point(124,249), mSize));
        mAtlasMap.put(83,new AtlasData("ic_timer_10s",new Rect(1160,2608,1276,2680),false,new Rect(0,0,116,72),new Point(116,72), mSize));
        mAtlasMap.put(84,new AtlasData("ic_timer_3s",new Rect(1134,2768,1233,2840),true,new Rect(0,0,99,72),new Point(116,72), mSize));
        mAtlasMap.put(85,new AtlasData("ic_timer_off",new Rect(1240,2768,1307,2836),true,new Rect(2,2,69,70),new Point(72,72), mSize));
        mAtlasMap.put(86,new AtlasData("ic_weblink",new Rect(1286,3015,1358,3052),true,new Rect(0,15,72,52),new Point(72,72), mSize));
        mAtlasMap.put(87,new AtlasData("ic_wifi",new Rect(358,2998,430,3056),true,new Rect(0,8,72,66),new Point(72,72), mSize));
        // pause_overlay and rec_overlay are 402x402, three times 134. They are stacked at x 968,
        // at y 3..405 and 412..814, reaching right 1370.
        mAtlasMap.put(88,new AtlasData("pause_overlay",new Rect(968,3,1370,405),false,new Rect(0,0,402,402),new Point(402,402), mSize));
        mAtlasMap.put(89,new AtlasData("placeholder_empty",new Rect(1092,1521,1305,1734),false,new Rect(0,0,213,213),new Point(213,213), mSize));
        mAtlasMap.put(90,new AtlasData("placeholder_locked",new Rect(1174,2336,1304,2486),false,new Rect(0,0,130,150),new Point(130,150), mSize));
        mAtlasMap.put(91,new AtlasData("rec_overlay",new Rect(968,412,1370,814),false,new Rect(0,0,402,402),new Point(402,402), mSize));
        mAtlasMap.put(92,new AtlasData("record_indicator",new Rect(1317,2820,1359,2862),true,new Rect(0,2,42,44),new Point(42,45), mSize));
        // The shutter_ frames draw 342x342 at 2,2 inside a 344x344 point, except shutter_4 below,
        // which draws 342x344 at 2,0. In mdpi every frame fills its point.
        mAtlasMap.put(93,new AtlasData("shutter_1",new Rect(3,2650,345,2992),true,new Rect(2,2,344,344),new Point(344,344), mSize));
        mAtlasMap.put(94,new AtlasData("shutter_2",new Rect(352,2300,694,2642),true,new Rect(2,2,344,344),new Point(344,344), mSize));
        mAtlasMap.put(95,new AtlasData("shutter_3",new Rect(352,2649,694,2991),true,new Rect(2,2,344,344),new Point(344,344), mSize));
        mAtlasMap.put(96,new AtlasData("shutter_4",new Rect(3,2300,345,2644),true,new Rect(2,0,344,344),new Point(344,344), mSize));
        mAtlasMap.put(97,new AtlasData("shutter_5",new Rect(870,822,1212,1164),true,new Rect(2,2,344,344),new Point(344,344), mSize));
        mAtlasMap.put(98,new AtlasData("shutter_6",new Rect(842,1172,1184,1514),true,new Rect(2,2,344,344),new Point(344,344), mSize));
        mAtlasMap.put(99,new AtlasData("shutter_7",new Rect(428,1402,770,1744),true,new Rect(2,2,344,344),new Point(344,344), mSize));
        // Key 100 closes the run. The spinner is 48x48, three times mdpi's 16x16, and since keys 1
        // to 100 are each put once, no row replaces another.
        mAtlasMap.put(100,new AtlasData("spinner_white_16",new Rect(1316,2764,1364,2812),false,new Rect(0,0,48,48),new Point(48,48), mSize));
    }
}
