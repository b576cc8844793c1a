/*
 * Builds a fixed table of 100 named sprite regions packed into one 915 by 2046 pixel sheet, keyed
 * 1 through 100 with the names in alphabetical order. Each AtlasData entry pairs a name with its
 * rectangle in the sheet, a flag, a rectangle placing that region inside a larger logical image,
 * and that image's full size, plus the shared sheet size. All of the work happens in the
 * constructor, which fills the mSize and mAtlasMap fields inherited from AtlasMap. Other code then
 * looks entries up through whatever AtlasMap provides.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Holds only data: one table of regions for one packed sheet, built once in the constructor.
 */
public class Atlasxhdpi extends AtlasMap
{

    /**
     * The constructor has no access modifier, so only code in this package can create the table.
     * The call order matters: mSize is assigned before any put, because every AtlasData receives
     * mSize as its last argument and would otherwise get whatever value the superclass left there.
     */
    Atlasxhdpi() {
        super();
        // android.graphics.Point stores x then y, so the sheet is 915 pixels wide and 2046 tall.
        // No region below reaches past x 913 or y 2044, which leaves a 2 pixel margin on the right
        // and bottom edges.
        mSize = new Point(915, 2046);
        // The argument order is: name, the source Rect in the sheet (left, top, right, bottom,
        // with right and bottom exclusive in android.graphics.Rect), the flag, the placement Rect
        // within the logical image, and the logical size. For example, 813 to 912 gives a 99 by 99
        // region. It sits at offset 2,2 and ends at 101,101 inside a 104 by 104 image, leaving 2
        // pixels of margin on the left and top and 3 on the right and bottom.
        mAtlasMap.put(1,new AtlasData("btn_4k_record",new Rect(813,719,912,818),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(2,new AtlasData("btn_4k_record_pressed",new Rect(471,1509,570,1608),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        // For a false flag, the placement Rect starts at 0,0 and has the same size as the source,
        // and the logical size equals that size. Here 495 to 510 by 1168 to 1202 gives 15 by 34,
        // matching Rect(0,0,15,34) and Point(15,34). Every false entry in this table follows that
        // pattern.
        mAtlasMap.put(3,new AtlasData("btn_cling_normal.9",new Rect(495,1168,510,1202),false,new Rect(0,0,15,34),new Point(15,34), mSize));
        mAtlasMap.put(4,new AtlasData("btn_cling_pressed.9",new Rect(471,1379,486,1413),false,new Rect(0,0,15,34),new Point(15,34), mSize));
        mAtlasMap.put(5,new AtlasData("btn_expose_active",new Rect(495,1225,691,1421),false,new Rect(0,0,196,196),new Point(196,196), mSize));
        // The placement margins need not be equal. The 205 by 206 region (285 to 490, 1168 to
        // 1374) sits at 32,45 inside a 268 by 268 image. That leaves 32 pixels on the left, 45 on
        // top, 31 on the right and 17 at the bottom.
        mAtlasMap.put(6,new AtlasData("btn_expose_normal",new Rect(696,1225,892,1421),false,new Rect(0,0,196,196),new Point(196,196), mSize));
        mAtlasMap.put(7,new AtlasData("btn_ff_switch",new Rect(575,1509,674,1608),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(8,new AtlasData("btn_ff_switch_pressed",new Rect(468,1613,567,1712),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(9,new AtlasData("btn_pause",new Rect(468,1717,567,1816),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(10,new AtlasData("btn_pause_pressed",new Rect(572,1613,671,1712),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        // This entry uses a different logical size from its neighbours. The 81 by 81 region (676
        // to 757) is placed at 3,3 to 84,84 in an 88 by 88 image, so there are 3 pixels of margin
        // on the left and top and 4 on the right and bottom.
        mAtlasMap.put(11,new AtlasData("btn_play",new Rect(676,1759,757,1840),true,new Rect(3,3,84,84),new Point(88,88), mSize));
        mAtlasMap.put(12,new AtlasData("btn_record",new Rect(468,1821,567,1920),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(13,new AtlasData("btn_record_pressed",new Rect(572,1717,671,1816),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(14,new AtlasData("btn_slo_mo_record",new Rect(572,1821,671,1920),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(15,new AtlasData("btn_slo_mo_record_pressed",new Rect(468,1925,567,2024),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(16,new AtlasData("btn_stop",new Rect(572,1925,671,2024),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        mAtlasMap.put(17,new AtlasData("btn_stop_pressed",new Rect(679,1557,778,1656),true,new Rect(2,2,101,101),new Point(104,104), mSize));
        // The count bubble entries here and on the next line share the same placement and logical
        // size. Only their source rectangles in the sheet differ.
        mAtlasMap.put(18,new AtlasData("count_aov_bubble",new Rect(285,1168,490,1374),true,new Rect(32,45,237,251),new Point(268,268), mSize));
        mAtlasMap.put(19,new AtlasData("count_burst_bubble",new Rect(518,1014,723,1220),true,new Rect(32,45,237,251),new Point(268,268), mSize));
        // The logical size need not be square, and a margin can be zero on one side. The 92 by 93
        // region fills 1,0 to 93,93 of a 93 by 94 image, which leaves 1 pixel on the left, none on
        // top or on the right, and 1 at the bottom.
        mAtlasMap.put(20,new AtlasData("fab_mini_bg",new Rect(676,1661,768,1754),true,new Rect(1,0,93,93),new Point(93,94), mSize));
        mAtlasMap.put(21,new AtlasData("focus_10",new Rect(327,660,556,889),false,new Rect(0,0,229,229),new Point(229,229), mSize));
        mAtlasMap.put(22,new AtlasData("gallery_pulltab",new Rect(725,1426,907,1552),true,new Rect(5,7,187,133),new Point(187,138), mSize));
        mAtlasMap.put(23,new AtlasData("gesture_back",new Rect(327,389,575,655),true,new Rect(39,14,287,280),new Point(300,294), mSize));
        mAtlasMap.put(24,new AtlasData("gesture_front",new Rect(2,1308,278,1528),true,new Rect(12,65,288,285),new Point(300,294), mSize));
        mAtlasMap.put(25,new AtlasData("handle",new Rect(810,1161,871,1218),false,new Rect(0,0,61,57),new Point(61,57), mSize));
        // This is the largest region in the sheet, 320 by 523 (2 to 322, 2 to 525). It is placed
        // at 216,16 within a 656 by 666 image, a logical size it shares with the other help
        // entries.
        mAtlasMap.put(26,new AtlasData("help_drag_to_zoom_port",new Rect(2,2,322,525),true,new Rect(216,16,536,539),new Point(656,666), mSize));
        mAtlasMap.put(27,new AtlasData("help_gesture_back",new Rect(327,2,640,384),true,new Rect(201,148,514,530),new Point(656,666), mSize));
        mAtlasMap.put(28,new AtlasData("help_gesture_front",new Rect(2,935,280,1303),true,new Rect(221,161,499,529),new Point(656,666), mSize));
        mAtlasMap.put(29,new AtlasData("help_pulltab",new Rect(283,1379,466,1505),true,new Rect(0,7,183,133),new Point(187,138), mSize));
        mAtlasMap.put(30,new AtlasData("help_touch_anywhere_port",new Rect(2,530,322,930),true,new Rect(216,139,536,539),new Point(656,666), mSize));
        mAtlasMap.put(31,new AtlasData("ic_4k_video",new Rect(755,1981,801,2013),true,new Rect(1,8,47,40),new Point(48,48), mSize));
        // This false entry follows the untrimmed pattern. The 109 by 109 source (794 to 903, 823
        // to 932) fills its whole logical image, with no offset.
        mAtlasMap.put(32,new AtlasData("ic_add_contact",new Rect(827,1896,873,1929),true,new Rect(1,7,47,40),new Point(48,48), mSize));
        mAtlasMap.put(33,new AtlasData("ic_calendar",new Rect(51,2000,91,2044),true,new Rect(4,2,44,46),new Point(48,48), mSize));
        mAtlasMap.put(34,new AtlasData("ic_call",new Rect(2,2000,46,2044),true,new Rect(2,2,46,46),new Point(48,48), mSize));
        mAtlasMap.put(35,new AtlasData("ic_copy",new Rect(872,937,913,983),true,new Rect(2,1,43,47),new Point(48,48), mSize));
        mAtlasMap.put(36,new AtlasData("ic_debug",new Rect(676,1845,751,1919),true,new Rect(5,5,80,79),new Point(84,84), mSize));
        mAtlasMap.put(37,new AtlasData("ic_debug_pressed",new Rect(676,1924,750,1998),true,new Rect(5,5,79,79),new Point(84,84), mSize));
        mAtlasMap.put(38,new AtlasData("ic_delete",new Rect(876,1182,911,1217),true,new Rect(17,17,52,52),new Point(70,70), mSize));
        mAtlasMap.put(39,new AtlasData("ic_email",new Rect(857,1934,899,1968),true,new Rect(3,7,45,41),new Point(48,48), mSize));
        mAtlasMap.put(40,new AtlasData("ic_fab_barcode",new Rect(445,894,493,927),true,new Rect(0,8,48,41),new Point(48,48), mSize));
        mAtlasMap.put(41,new AtlasData("ic_fab_bcr",new Rect(387,1999,435,2032),true,new Rect(0,8,48,41),new Point(48,48), mSize));
        mAtlasMap.put(42,new AtlasData("ic_fab_ocr",new Rect(133,2000,181,2039),true,new Rect(0,9,48,48),new Point(48,48), mSize));
        mAtlasMap.put(43,new AtlasData("ic_fab_qrcode",new Rect(292,1999,335,2041),true,new Rect(2,3,45,45),new Point(48,48), mSize));
        mAtlasMap.put(44,new AtlasData("ic_fab_ring",new Rect(794,823,903,932),false,new Rect(0,0,109,109),new Point(109,109), mSize));
        mAtlasMap.put(45,new AtlasData("ic_flash_auto",new Rect(851,1662,895,1710),true,new Rect(2,0,46,48),new Point(48,48), mSize));
        mAtlasMap.put(46,new AtlasData("ic_flash_off",new Rect(855,1715,895,1763),true,new Rect(4,0,44,48),new Point(48,48), mSize));
        // Small icons still carry margins. The 13 by 20 region (900 to 913, 1661 to 1681) sits at
        // 4,6 inside a 21 by 31 image, leaving 4 pixels on the right and 5 at the bottom.
        mAtlasMap.put(47,new AtlasData("ic_flash_on",new Rect(518,931,542,979),true,new Rect(11,0,35,48),new Point(48,48), mSize));
        mAtlasMap.put(48,new AtlasData("ic_focus_lock_green",new Rect(836,1792,882,1838),false,new Rect(0,0,46,46),new Point(46,46), mSize));
        // This false entry is not square: the 249 by 78 source fills its whole 249 by 78 logical
        // image.
        mAtlasMap.put(49,new AtlasData("ic_focus_touch",new Rect(875,1086,909,1134),true,new Rect(7,0,41,48),new Point(48,48), mSize));
        mAtlasMap.put(50,new AtlasData("ic_geo_tag",new Rect(875,1557,909,1603),true,new Rect(7,1,41,47),new Point(48,48), mSize));
        mAtlasMap.put(51,new AtlasData("ic_hdr",new Rect(676,2003,724,2025),true,new Rect(0,12,48,34),new Point(48,48), mSize));
        mAtlasMap.put(52,new AtlasData("ic_hdr_auto",new Rect(372,894,440,927),true,new Rect(0,3,68,36),new Point(68,48), mSize));
        mAtlasMap.put(53,new AtlasData("ic_hdr_off",new Rect(580,441,628,487),true,new Rect(0,1,48,47),new Point(48,48), mSize));
        mAtlasMap.put(54,new AtlasData("ic_help",new Rect(794,937,867,1009),true,new Rect(5,4,78,76),new Point(84,84), mSize));
        mAtlasMap.put(55,new AtlasData("ic_help_pressed",new Rect(773,1662,846,1734),true,new Rect(5,4,78,76),new Point(84,84), mSize));
        mAtlasMap.put(56,new AtlasData("ic_iso",new Rect(806,2011,852,2034),true,new Rect(1,12,47,35),new Point(48,48), mSize));
        mAtlasMap.put(57,new AtlasData("ic_location",new Rect(96,2000,128,2044),true,new Rect(8,3,40,47),new Point(48,48), mSize));
        mAtlasMap.put(58,new AtlasData("ic_low_light",new Rect(679,1509,719,1551),true,new Rect(5,3,45,45),new Point(48,48), mSize));
        mAtlasMap.put(59,new AtlasData("ic_pan_left_indicator",new Rect(900,1661,913,1681),true,new Rect(4,6,17,26),new Point(21,31), mSize));
        mAtlasMap.put(60,new AtlasData("ic_pan_left_indicator_fast",new Rect(561,660,575,680),true,new Rect(4,6,18,26),new Point(21,31), mSize));
        mAtlasMap.put(61,new AtlasData("ic_pan_progression",new Rect(471,1426,720,1504),false,new Rect(0,0,249,78),new Point(249,78), mSize));
        mAtlasMap.put(62,new AtlasData("ic_pan_right_indicator",new Rect(900,1686,913,1706),true,new Rect(4,6,17,26),new Point(21,31), mSize));
        mAtlasMap.put(63,new AtlasData("ic_pan_right_indicator_fast",new Rect(794,781,808,801),true,new Rect(4,6,18,26),new Point(21,31), mSize));
        mAtlasMap.put(64,new AtlasData("ic_panorama",new Rect(806,1934,852,1969),true,new Rect(1,6,47,41),new Point(48,48), mSize));
        mAtlasMap.put(65,new AtlasData("ic_pause_indicator",new Rect(440,1999,463,2029),true,new Rect(3,0,26,30),new Point(28,30), mSize));
        mAtlasMap.put(66,new AtlasData("ic_quickdraw",new Rect(580,389,628,436),true,new Rect(0,0,48,47),new Point(48,48), mSize));
        mAtlasMap.put(67,new AtlasData("ic_resolution",new Rect(498,894,546,926),true,new Rect(0,8,48,40),new Point(48,48), mSize));
        mAtlasMap.put(68,new AtlasData("ic_save",new Rect(327,894,367,930),true,new Rect(15,17,55,53),new Point(70,70), mSize));
        mAtlasMap.put(69,new AtlasData("ic_search",new Rect(876,1139,913,1177),true,new Rect(5,4,42,42),new Point(48,48), mSize));
        mAtlasMap.put(70,new AtlasData("ic_share",new Rect(875,1039,913,1081),true,new Rect(5,3,43,45),new Point(48,48), mSize));
        mAtlasMap.put(71,new AtlasData("ic_shutter_sound",new Rect(580,492,628,538),true,new Rect(0,1,48,47),new Point(48,48), mSize));
        mAtlasMap.put(72,new AtlasData("ic_slow_motion",new Rect(806,1974,852,2006),true,new Rect(1,8,47,40),new Point(48,48), mSize));
        mAtlasMap.put(73,new AtlasData("ic_sms",new Rect(340,1999,382,2041),true,new Rect(3,3,45,45),new Point(48,48), mSize));
        mAtlasMap.put(74,new AtlasData("ic_standard_video",new Rect(857,1973,903,2005),true,new Rect(1,8,47,40),new Point(48,48), mSize));
        mAtlasMap.put(75,new AtlasData("ic_status_flash_on",new Rect(875,1608,902,1656),false,new Rect(0,0,27,48),new Point(27,48), mSize));
        mAtlasMap.put(76,new AtlasData("ic_status_hdr_on",new Rect(756,1898,804,1923),true,new Rect(0,10,48,35),new Point(48,48), mSize));
        mAtlasMap.put(77,new AtlasData("ic_status_low_light",new Rect(755,1928,801,1976),true,new Rect(1,0,47,48),new Point(48,48), mSize));
        mAtlasMap.put(78,new AtlasData("ic_status_panorama_on",new Rect(186,2000,234,2039),true,new Rect(0,4,48,43),new Point(48,48), mSize));
        mAtlasMap.put(79,new AtlasData("ic_status_timer_10s",new Rect(728,1161,805,1209),false,new Rect(0,0,77,48),new Point(77,48), mSize));
        // The 28 by 28 region sits at 0,1 inside a 28 by 30 image, so only the vertical margins, 1
        // pixel on top and 1 at the bottom, are non-zero.
        mAtlasMap.put(80,new AtlasData("ic_status_timer_3s",new Rect(762,1792,831,1840),true,new Rect(0,0,69,48),new Point(77,48), mSize));
        mAtlasMap.put(81,new AtlasData("ic_storage",new Rect(875,988,913,1034),true,new Rect(5,1,43,47),new Point(48,48), mSize));
        mAtlasMap.put(82,new AtlasData("ic_sw_flash_mask",new Rect(813,548,896,714),false,new Rect(0,0,83,166),new Point(83,166), mSize));
        mAtlasMap.put(83,new AtlasData("ic_timer_10s",new Rect(773,1739,850,1787),false,new Rect(0,0,77,48),new Point(77,48), mSize));
        // Unlike the other shutter frames, this region is 228 by 229 (2 to 230, 1533 to 1762). It
        // is therefore placed at 1,0 rather than 1,1 within the same 229 by 229 image.
        mAtlasMap.put(84,new AtlasData("ic_timer_3s",new Rect(756,1845,822,1893),true,new Rect(0,0,66,48),new Point(77,48), mSize));
        mAtlasMap.put(85,new AtlasData("ic_timer_off",new Rect(827,1845,872,1891),true,new Rect(1,1,46,47),new Point(48,48), mSize));
        mAtlasMap.put(86,new AtlasData("ic_weblink",new Rect(857,2010,905,2035),true,new Rect(0,10,48,35),new Point(48,48), mSize));
        mAtlasMap.put(87,new AtlasData("ic_wifi",new Rect(239,1999,287,2038),true,new Rect(0,5,48,44),new Point(48,48), mSize));
        // The last key is 100, so the table holds exactly 100 entries numbered from 1 with no
        // gaps. A new entry therefore needs a new key; reusing an existing key in another put
        // would replace that entry rather than add one.
        mAtlasMap.put(88,new AtlasData("pause_overlay",new Rect(645,2,913,270),false,new Rect(0,0,268,268),new Point(268,268), mSize));
        mAtlasMap.put(89,new AtlasData("placeholder_empty",new Rect(728,1014,870,1156),false,new Rect(0,0,142,142),new Point(142,142), mSize));
        mAtlasMap.put(90,new AtlasData("placeholder_locked",new Rect(783,1557,870,1657),false,new Rect(0,0,87,100),new Point(87,100), mSize));
        mAtlasMap.put(91,new AtlasData("rec_overlay",new Rect(645,275,913,543),false,new Rect(0,0,268,268),new Point(268,268), mSize));
        mAtlasMap.put(92,new AtlasData("record_indicator",new Rect(878,1880,906,1908),true,new Rect(0,1,28,29),new Point(28,30), mSize));
        mAtlasMap.put(93,new AtlasData("shutter_1",new Rect(2,1767,230,1995),true,new Rect(1,1,229,229),new Point(229,229), mSize));
        mAtlasMap.put(94,new AtlasData("shutter_2",new Rect(235,1533,463,1761),true,new Rect(1,1,229,229),new Point(229,229), mSize));
        mAtlasMap.put(95,new AtlasData("shutter_3",new Rect(235,1766,463,1994),true,new Rect(1,1,229,229),new Point(229,229), mSize));
        mAtlasMap.put(96,new AtlasData("shutter_4",new Rect(2,1533,230,1762),true,new Rect(1,0,229,229),new Point(229,229), mSize));
        mAtlasMap.put(97,new AtlasData("shutter_5",new Rect(580,548,808,776),true,new Rect(1,1,229,229),new Point(229,229), mSize));
        mAtlasMap.put(98,new AtlasData("shutter_6",new Rect(561,781,789,1009),true,new Rect(1,1,229,229),new Point(229,229), mSize));
        mAtlasMap.put(99,new AtlasData("shutter_7",new Rect(285,935,513,1163),true,new Rect(1,1,229,229),new Point(229,229), mSize));
        mAtlasMap.put(100,new AtlasData("spinner_white_16",new Rect(877,1843,909,1875),false,new Rect(0,0,32,32),new Point(32,32), mSize));
    }
}
