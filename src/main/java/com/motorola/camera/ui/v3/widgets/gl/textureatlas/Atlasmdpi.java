/*
 * Fills the mAtlasMap inherited from AtlasMap with one AtlasData per image, keyed 1 to 100. Each
 * row is built from the image name, its rectangle inside the atlas texture, a flag, a second
 * rectangle, a point and the shared atlas size mSize. Keys and names match Atlasxxhdpi row for
 * row, so the same key names the same image at either density. All of the work happens in the
 * package-private constructor, and nothing else in the class changes the table afterwards.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Table of the same 100 named images as Atlasxhdpi, packed for mdpi into one 458x1023 texture.
 */
public class Atlasmdpi extends AtlasMap
{

    /**
     * Package-private, so only classes in the textureatlas package can create this table.
     */
    Atlasmdpi() {
        // AtlasMap is fully constructed by this call, before mSize is set or any row is put.
        super();
        // mSize must be set before the first put, because every AtlasData is handed mSize; set
        // later, the rows would get whatever mSize held before. Each atlas rectangle fits inside
        // it: ic_share ends at right 458, exactly the width, and ic_call ends at bottom 1022, one
        // short of the height 1023.
        mSize = new Point(458, 1023);
        // The atlas rectangle 406..455 by 360..409 is 49x49, the same size as the second rectangle
        // 1..50 by 1..50, and both fit inside the 52x52 point. Later rows show the same match of
        // sizes, e.g. count_aov_bubble is 102x104 in both rectangles.
        mAtlasMap.put(1,new AtlasData("btn_4k_record",new Rect(406,360,455,409),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(2,new AtlasData("btn_4k_record_pressed",new Rect(236,754,285,803),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        // With the flag false, the second rectangle starts at 0,0 and covers the whole point, here
        // 8x17. Each false row in this table has that shape, e.g. btn_expose_active at 98x98 and
        // handle at 30x28, while true rows are often inset, as btn_4k_record is by 1.
        mAtlasMap.put(3,new AtlasData("btn_cling_normal.9",new Rect(248,584,256,601),false,new Rect(0,0,8,17),new Point(8,17), mSize));
        mAtlasMap.put(4,new AtlasData("btn_cling_pressed.9",new Rect(236,690,244,707),false,new Rect(0,0,8,17),new Point(8,17), mSize));
        // The two expose buttons share the band 612..710 and sit side by side: active ends at x
        // 346 and normal starts at 348, so these neighbours are 2 pixels apart.
        mAtlasMap.put(5,new AtlasData("btn_expose_active",new Rect(248,612,346,710),false,new Rect(0,0,98,98),new Point(98,98), mSize));
        mAtlasMap.put(6,new AtlasData("btn_expose_normal",new Rect(348,612,446,710),false,new Rect(0,0,98,98),new Point(98,98), mSize));
        mAtlasMap.put(7,new AtlasData("btn_ff_switch",new Rect(288,754,337,803),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(8,new AtlasData("btn_ff_switch_pressed",new Rect(234,806,283,855),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(9,new AtlasData("btn_pause",new Rect(234,858,283,907),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(10,new AtlasData("btn_pause_pressed",new Rect(286,806,335,855),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        // btn_play draws 40x40, inset by 2 inside a 44x44 point. That is smaller than the 49x49
        // inside 52x52 used by btn_pause, btn_record, btn_stop and their pressed rows.
        mAtlasMap.put(11,new AtlasData("btn_play",new Rect(338,880,378,920),true,new Rect(2,2,42,42),new Point(44,44), mSize));
        mAtlasMap.put(12,new AtlasData("btn_record",new Rect(234,910,283,959),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(13,new AtlasData("btn_record_pressed",new Rect(286,858,335,907),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(14,new AtlasData("btn_slo_mo_record",new Rect(286,910,335,959),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(15,new AtlasData("btn_slo_mo_record_pressed",new Rect(234,962,283,1011),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(16,new AtlasData("btn_stop",new Rect(286,962,335,1011),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        mAtlasMap.put(17,new AtlasData("btn_stop_pressed",new Rect(340,778,389,827),true,new Rect(1,1,50,50),new Point(52,52), mSize));
        // Both count bubbles use the same 134x134 point and the same second rectangle
        // 16,22..118,126. They differ only in where they lie in the atlas: 142,584 against
        // 259,507.
        mAtlasMap.put(18,new AtlasData("count_aov_bubble",new Rect(142,584,244,688),true,new Rect(16,22,118,126),new Point(134,134), mSize));
        mAtlasMap.put(19,new AtlasData("count_burst_bubble",new Rect(259,507,361,611),true,new Rect(16,22,118,126),new Point(134,134), mSize));
        // fab_mini_bg is flagged true although its 46x46 second rectangle starts at 0,0. The point
        // is 46x47, one row taller, so the second rectangle does not cover the whole point.
        mAtlasMap.put(20,new AtlasData("fab_mini_bg",new Rect(338,830,384,876),true,new Rect(0,0,46,46),new Point(46,47), mSize));
        mAtlasMap.put(21,new AtlasData("focus_10",new Rect(164,330,278,444),false,new Rect(0,0,114,114),new Point(114,114), mSize));
        mAtlasMap.put(22,new AtlasData("gallery_pulltab",new Rect(362,713,454,775),true,new Rect(2,4,94,66),new Point(94,69), mSize));
        // gesture_back and gesture_front share the 150x147 point but sit at different insets: 20,7
        // drawing 124x133, and 6,32 drawing 138x110.
        mAtlasMap.put(23,new AtlasData("gesture_back",new Rect(164,194,288,327),true,new Rect(20,7,144,140),new Point(150,147), mSize));
        mAtlasMap.put(24,new AtlasData("gesture_front",new Rect(1,654,139,764),true,new Rect(6,32,144,142),new Point(150,147), mSize));
        mAtlasMap.put(25,new AtlasData("handle",new Rect(405,580,435,608),false,new Rect(0,0,30,28),new Point(30,28), mSize));
        // help_drag_to_zoom_port, help_gesture_back, help_gesture_front and
        // help_touch_anywhere_port all use a 328x333 point. This one draws 160x262 at 108,8 and is
        // packed at 1,1, the top-left corner of the atlas.
        mAtlasMap.put(26,new AtlasData("help_drag_to_zoom_port",new Rect(1,1,161,263),true,new Rect(108,8,268,270),new Point(328,333), mSize));
        mAtlasMap.put(27,new AtlasData("help_gesture_back",new Rect(164,1,321,192),true,new Rect(100,74,257,265),new Point(328,333), mSize));
        mAtlasMap.put(28,new AtlasData("help_gesture_front",new Rect(1,468,141,652),true,new Rect(110,80,250,264),new Point(328,333), mSize));
        mAtlasMap.put(29,new AtlasData("help_pulltab",new Rect(142,690,234,752),true,new Rect(0,4,92,66),new Point(94,69), mSize));
        mAtlasMap.put(30,new AtlasData("help_touch_anywhere_port",new Rect(1,265,161,465),true,new Rect(108,70,268,270),new Point(328,333), mSize));
        mAtlasMap.put(31,new AtlasData("ic_4k_video",new Rect(378,990,402,1006),true,new Rect(0,4,24,20),new Point(24,24), mSize));
        mAtlasMap.put(32,new AtlasData("ic_add_contact",new Rect(414,948,438,964),true,new Rect(0,4,24,20),new Point(24,24), mSize));
        mAtlasMap.put(33,new AtlasData("ic_calendar",new Rect(26,1000,46,1022),true,new Rect(2,1,22,23),new Point(24,24), mSize));
        // ic_call opens a strip of small icons along the bottom edge at y 1000. Left to right they
        // are ic_call at x 1, ic_calendar 26, ic_location 48, ic_fab_ocr 66, ic_status_panorama_on
        // 93, ic_wifi 120, ic_fab_qrcode 146, ic_sms 170, ic_fab_bcr 194 and ic_pause_indicator
        // 220.
        mAtlasMap.put(34,new AtlasData("ic_call",new Rect(1,1000,23,1022),true,new Rect(1,1,23,23),new Point(24,24), mSize));
        mAtlasMap.put(35,new AtlasData("ic_copy",new Rect(436,468,457,492),true,new Rect(1,0,22,24),new Point(24,24), mSize));
        mAtlasMap.put(36,new AtlasData("ic_debug",new Rect(338,922,376,960),true,new Rect(2,2,40,40),new Point(42,42), mSize));
        mAtlasMap.put(37,new AtlasData("ic_debug_pressed",new Rect(338,962,376,1000),true,new Rect(2,2,40,40),new Point(42,42), mSize));
        mAtlasMap.put(38,new AtlasData("ic_delete",new Rect(438,591,456,609),true,new Rect(8,8,26,26),new Point(35,35), mSize));
        mAtlasMap.put(39,new AtlasData("ic_email",new Rect(428,967,448,983),true,new Rect(2,4,22,20),new Point(24,24), mSize));
        mAtlasMap.put(40,new AtlasData("ic_fab_barcode",new Rect(222,447,246,463),true,new Rect(0,4,24,20),new Point(24,24), mSize));
        mAtlasMap.put(41,new AtlasData("ic_fab_bcr",new Rect(194,1000,218,1016),true,new Rect(0,4,24,20),new Point(24,24), mSize));
        mAtlasMap.put(42,new AtlasData("ic_fab_ocr",new Rect(66,1000,90,1020),true,new Rect(0,4,24,24),new Point(24,24), mSize));
        mAtlasMap.put(43,new AtlasData("ic_fab_qrcode",new Rect(146,1000,167,1020),true,new Rect(1,2,22,22),new Point(24,24), mSize));
        mAtlasMap.put(44,new AtlasData("ic_fab_ring",new Rect(397,412,451,466),false,new Rect(0,0,54,54),new Point(54,54), mSize));
        mAtlasMap.put(45,new AtlasData("ic_flash_auto",new Rect(426,831,448,855),true,new Rect(1,0,23,24),new Point(24,24), mSize));
        mAtlasMap.put(46,new AtlasData("ic_flash_off",new Rect(428,858,448,882),true,new Rect(2,0,22,24),new Point(24,24), mSize));
        mAtlasMap.put(47,new AtlasData("ic_flash_on",new Rect(259,466,271,490),true,new Rect(6,0,18,24),new Point(24,24), mSize));
        mAtlasMap.put(48,new AtlasData("ic_focus_lock_green",new Rect(418,896,441,919),false,new Rect(0,0,23,23),new Point(23,23), mSize));
        mAtlasMap.put(49,new AtlasData("ic_focus_touch",new Rect(438,543,454,567),true,new Rect(4,0,20,24),new Point(24,24), mSize));
        mAtlasMap.put(50,new AtlasData("ic_geo_tag",new Rect(438,778,454,802),true,new Rect(4,0,20,24),new Point(24,24), mSize));
        mAtlasMap.put(51,new AtlasData("ic_hdr",new Rect(338,1002,362,1013),true,new Rect(0,6,24,17),new Point(24,24), mSize));
        // ic_hdr_auto has a 34x24 point, wider than the 24x24 of many ic_ rows. Its drawn part is
        // 34x16 at 0,2, matching the atlas rectangle 186..220 by 447..463.
        mAtlasMap.put(52,new AtlasData("ic_hdr_auto",new Rect(186,447,220,463),true,new Rect(0,2,34,18),new Point(34,24), mSize));
        mAtlasMap.put(53,new AtlasData("ic_hdr_off",new Rect(290,220,314,244),true,new Rect(0,0,24,24),new Point(24,24), mSize));
        mAtlasMap.put(54,new AtlasData("ic_help",new Rect(397,468,434,504),true,new Rect(2,2,39,38),new Point(42,42), mSize));
        mAtlasMap.put(55,new AtlasData("ic_help_pressed",new Rect(386,831,423,867),true,new Rect(2,2,39,38),new Point(42,42), mSize));
        mAtlasMap.put(56,new AtlasData("ic_iso",new Rect(403,1006,427,1018),true,new Rect(0,6,24,18),new Point(24,24), mSize));
        mAtlasMap.put(57,new AtlasData("ic_location",new Rect(48,1000,64,1022),true,new Rect(4,2,20,24),new Point(24,24), mSize));
        mAtlasMap.put(58,new AtlasData("ic_low_light",new Rect(340,754,360,774),true,new Rect(2,2,22,22),new Point(24,24), mSize));
        // The two left pan indicators share the 10x16 point, both drawn at 2,3: the plain one
        // draws 6x10 and the fast one 7x10. The right indicators below repeat the same sizes.
        mAtlasMap.put(59,new AtlasData("ic_pan_left_indicator",new Rect(450,830,456,840),true,new Rect(2,3,8,13),new Point(10,16), mSize));
        mAtlasMap.put(60,new AtlasData("ic_pan_left_indicator_fast",new Rect(280,330,287,340),true,new Rect(2,3,9,13),new Point(10,16), mSize));
        mAtlasMap.put(61,new AtlasData("ic_pan_progression",new Rect(236,713,360,752),false,new Rect(0,0,124,39),new Point(124,39), mSize));
        mAtlasMap.put(62,new AtlasData("ic_pan_right_indicator",new Rect(450,843,456,853),true,new Rect(2,3,8,13),new Point(10,16), mSize));
        mAtlasMap.put(63,new AtlasData("ic_pan_right_indicator_fast",new Rect(397,390,404,400),true,new Rect(2,3,9,13),new Point(10,16), mSize));
        mAtlasMap.put(64,new AtlasData("ic_panorama",new Rect(403,967,427,984),true,new Rect(0,3,24,20),new Point(24,24), mSize));
        mAtlasMap.put(65,new AtlasData("ic_pause_indicator",new Rect(220,1000,231,1015),true,new Rect(2,0,13,15),new Point(14,15), mSize));
        mAtlasMap.put(66,new AtlasData("ic_quickdraw",new Rect(290,194,314,218),true,new Rect(0,0,24,24),new Point(24,24), mSize));
        mAtlasMap.put(67,new AtlasData("ic_resolution",new Rect(249,447,273,463),true,new Rect(0,4,24,20),new Point(24,24), mSize));
        // ic_save and ic_delete share the 35x35 point and both start at 8,8, but ic_save draws
        // 20x18 while ic_delete draws 18x18.
        mAtlasMap.put(68,new AtlasData("ic_save",new Rect(164,447,184,465),true,new Rect(8,8,28,26),new Point(35,35), mSize));
        mAtlasMap.put(69,new AtlasData("ic_search",new Rect(438,570,457,589),true,new Rect(2,2,21,21),new Point(24,24), mSize));
        mAtlasMap.put(70,new AtlasData("ic_share",new Rect(438,520,458,540),true,new Rect(2,2,22,22),new Point(24,24), mSize));
        mAtlasMap.put(71,new AtlasData("ic_shutter_sound",new Rect(290,246,314,270),true,new Rect(0,0,24,24),new Point(24,24), mSize));
        mAtlasMap.put(72,new AtlasData("ic_slow_motion",new Rect(403,987,427,1003),true,new Rect(0,4,24,20),new Point(24,24), mSize));
        mAtlasMap.put(73,new AtlasData("ic_sms",new Rect(170,1000,190,1020),true,new Rect(2,2,22,22),new Point(24,24), mSize));
        mAtlasMap.put(74,new AtlasData("ic_standard_video",new Rect(428,986,452,1002),true,new Rect(0,4,24,20),new Point(24,24), mSize));
        mAtlasMap.put(75,new AtlasData("ic_status_flash_on",new Rect(438,804,452,828),false,new Rect(0,0,14,24),new Point(14,24), mSize));
        mAtlasMap.put(76,new AtlasData("ic_status_hdr_on",new Rect(378,949,402,962),true,new Rect(0,5,24,18),new Point(24,24), mSize));
        mAtlasMap.put(77,new AtlasData("ic_status_low_light",new Rect(378,964,402,988),true,new Rect(0,0,24,24),new Point(24,24), mSize));
        mAtlasMap.put(78,new AtlasData("ic_status_panorama_on",new Rect(93,1000,117,1020),true,new Rect(0,2,24,22),new Point(24,24), mSize));
        // ic_status_timer_10s is flagged false and fills its 38x24 point. ic_status_timer_3s below
        // keeps the same point but draws only 34x24 at 0,0 and is flagged true; ic_timer_10s and
        // ic_timer_3s repeat this with widths 38 and 33.
        mAtlasMap.put(79,new AtlasData("ic_status_timer_10s",new Rect(364,580,402,604),false,new Rect(0,0,38,24),new Point(38,24), mSize));
        mAtlasMap.put(80,new AtlasData("ic_status_timer_3s",new Rect(381,896,415,920),true,new Rect(0,0,34,24),new Point(38,24), mSize));
        mAtlasMap.put(81,new AtlasData("ic_storage",new Rect(438,494,458,518),true,new Rect(2,0,22,24),new Point(24,24), mSize));
        mAtlasMap.put(82,new AtlasData("ic_sw_flash_mask",new Rect(406,274,448,357),false,new Rect(0,0,42,83),new Point(42,83), mSize));
        mAtlasMap.put(83,new AtlasData("ic_timer_10s",new Rect(386,870,424,894),false,new Rect(0,0,38,24),new Point(38,24), mSize));
        mAtlasMap.put(84,new AtlasData("ic_timer_3s",new Rect(378,922,411,946),true,new Rect(0,0,33,24),new Point(38,24), mSize));
        mAtlasMap.put(85,new AtlasData("ic_timer_off",new Rect(414,922,437,946),true,new Rect(0,0,23,24),new Point(24,24), mSize));
        mAtlasMap.put(86,new AtlasData("ic_weblink",new Rect(428,1005,452,1018),true,new Rect(0,5,24,18),new Point(24,24), mSize));
        mAtlasMap.put(87,new AtlasData("ic_wifi",new Rect(120,1000,144,1020),true,new Rect(0,2,24,22),new Point(24,24), mSize));
        // pause_overlay and rec_overlay are both 134x134 and stacked at x 322, the first at y
        // 1..135 and the second at 138..272, reaching x 456 near the right edge of the atlas.
        mAtlasMap.put(88,new AtlasData("pause_overlay",new Rect(322,1,456,135),false,new Rect(0,0,134,134),new Point(134,134), mSize));
        mAtlasMap.put(89,new AtlasData("placeholder_empty",new Rect(364,507,435,578),false,new Rect(0,0,71,71),new Point(71,71), mSize));
        mAtlasMap.put(90,new AtlasData("placeholder_locked",new Rect(392,778,436,828),false,new Rect(0,0,44,50),new Point(44,50), mSize));
        mAtlasMap.put(91,new AtlasData("rec_overlay",new Rect(322,138,456,272),false,new Rect(0,0,134,134),new Point(134,134), mSize));
        mAtlasMap.put(92,new AtlasData("record_indicator",new Rect(439,940,453,954),true,new Rect(0,0,14,14),new Point(14,15), mSize));
        // Each shutter_ frame, 1 to 7, is 114x114 with a second rectangle equal to its whole
        // point, yet is flagged true. focus_10 has the same sizes and is flagged false, so the
        // flag does not follow from the sizes alone.
        mAtlasMap.put(93,new AtlasData("shutter_1",new Rect(1,884,115,998),true,new Rect(0,0,114,114),new Point(114,114), mSize));
        mAtlasMap.put(94,new AtlasData("shutter_2",new Rect(118,766,232,880),true,new Rect(0,0,114,114),new Point(114,114), mSize));
        mAtlasMap.put(95,new AtlasData("shutter_3",new Rect(118,883,232,997),true,new Rect(0,0,114,114),new Point(114,114), mSize));
        mAtlasMap.put(96,new AtlasData("shutter_4",new Rect(1,766,115,880),true,new Rect(0,0,114,114),new Point(114,114), mSize));
        mAtlasMap.put(97,new AtlasData("shutter_5",new Rect(290,274,404,388),true,new Rect(0,0,114,114),new Point(114,114), mSize));
        mAtlasMap.put(98,new AtlasData("shutter_6",new Rect(280,390,394,504),true,new Rect(0,0,114,114),new Point(114,114), mSize));
        mAtlasMap.put(99,new AtlasData("shutter_7",new Rect(142,468,256,582),true,new Rect(0,0,114,114),new Point(114,114), mSize));
        // Key 100 closes the run; keys 1 to 100 are each put once, so no row here replaces
        // another.
        mAtlasMap.put(100,new AtlasData("spinner_white_16",new Rect(438,922,454,938),false,new Rect(0,0,16,16),new Point(16,16), mSize));
    }
}
