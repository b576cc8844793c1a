/*
 * Fills the inherited map with a fixed table for a 1056x1024 atlas texture, one AtlasData entry
 * per sprite name under int keys 1 through 100. Each entry gives the sprite's pixel rectangle in
 * the texture, whether transparent margins were trimmed, where the kept content sat inside the
 * original image, and that original size. The AtlasData constructor then derives 0-1 texture
 * coordinates from the shared atlas size and shrinks entries whose names end in ".9". All filling
 * happens in the constructor, so the table is complete once an instance exists and is read through
 * AtlasMap's lookups.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Adds nothing but the constructor, so puts happen only there and a cleared map can be refilled
 * only by building a new instance.
 */
public class Atlashdpi extends AtlasMap {
    Atlashdpi() {
        // mSize must be assigned before the first put, because each AtlasData constructor divides
        // its frame edges by atlasSize.x and atlasSize.y to build mFrameRel; every entry receives
        // this same Point.
        mSize = new Point(1056,1024);
        // Trimmed sprite: the 75x75 frame (646-571 by 884-809) holds content that sat at
        // (1,1)-(76,76) in a 78x78 source, so 1 pixel was cut from top and left and 2 from bottom
        // and right. mFrameRel comes to about (0.5407, 0.7900, 0.6117, 0.8633), for example
        // 571/1056 on the left and 809/1024 on top.
        mAtlasMap.put(1,new AtlasData("btn_4k_record",
        	new Rect(571,809,646,884) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	// Same trim rectangle and source size as key 1; the entries differ only in name and
        	// frame position.
        	mAtlasMap.put(2,new AtlasData("btn_4k_record_pressed",
        	new Rect(658,714,733,789) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	// The name ends with ".9", so the constructor insets this frame by 4 on every side:
        	// (439,674,450,699) becomes (443,678,446,695), a 3x17 region. The source rect
        	// (0,0,11,25) becomes (4,4,7,21), the source size drops by 2 per axis to 9x23, and
        	// mFrameRel is computed from the shrunk frame.
        	mAtlasMap.put(3,new AtlasData("btn_cling_normal.9",
        	new Rect(439,674,450,699) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,11,25) //mSpriteSourceSize
        	,new Point(11,25) //mSourceSize
        	, mSize));
        	// Shrunk the same way as key 3: the frame (813,994,824,1019) becomes
        	// (817,998,820,1015) and the source size becomes 9x23.
        	mAtlasMap.put(4,new AtlasData("btn_cling_pressed.9",
        	new Rect(813,994,824,1019) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,11,25) //mSpriteSourceSize
        	,new Point(11,25) //mSourceSize
        	, mSize));
        	// Untrimmed: frame, source rect and source size all measure 147x147, so the whole
        	// image was packed with a zero offset.
        	mAtlasMap.put(5,new AtlasData("btn_expose_active",
        	new Rect(619,562,766,709) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,147,147) //mSpriteSourceSize
        	,new Point(147,147) //mSourceSize
        	, mSize));
        	mAtlasMap.put(6,new AtlasData("btn_expose_normal",
        	new Rect(771,562,918,709) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,147,147) //mSpriteSourceSize
        	,new Point(147,147) //mSourceSize
        	, mSize));
        	mAtlasMap.put(7,new AtlasData("btn_ff_switch",
        	new Rect(738,714,813,789) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	mAtlasMap.put(8,new AtlasData("btn_ff_switch_pressed",
        	new Rect(818,714,893,789) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	mAtlasMap.put(9,new AtlasData("btn_pause",
        	new Rect(898,714,973,789) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	mAtlasMap.put(10,new AtlasData("btn_pause_pressed",
        	new Rect(658,794,733,869) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	// Content (2,2)-(63,63) is 61x61 inside a 66x66 source, matching the 61x61 frame at
        	// (991,385); the margins cut were 2 on top and left and 3 on bottom and right.
        	mAtlasMap.put(11,new AtlasData("btn_play",
        	new Rect(991,385,1052,446) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,2,63,63) //mSpriteSourceSize
        	,new Point(66,66) //mSourceSize
        	, mSize));
        	mAtlasMap.put(12,new AtlasData("btn_record",
        	new Rect(738,794,813,869) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	mAtlasMap.put(13,new AtlasData("btn_record_pressed",
        	new Rect(818,794,893,869) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	mAtlasMap.put(14,new AtlasData("btn_slo_mo_record",
        	new Rect(898,794,973,869) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	// The frame reaches x=1053, inside the 1056-pixel atlas width, so mFrameRel.right is
        	// 1053/1056, about 0.9972.
        	mAtlasMap.put(15,new AtlasData("btn_slo_mo_record_pressed",
        	new Rect(978,697,1053,772) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	mAtlasMap.put(16,new AtlasData("btn_stop",
        	new Rect(978,777,1053,852) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	mAtlasMap.put(17,new AtlasData("btn_stop_pressed",
        	new Rect(978,857,1053,932) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,76,76) //mSpriteSourceSize
        	,new Point(78,78) //mSourceSize
        	, mSize));
        	// A 154x155 frame whose content began at (24,33) in a 201x201 source; the margins cut
        	// were 24 left, 33 top, 23 right (201-178) and 13 bottom (201-188).
        	mAtlasMap.put(18,new AtlasData("count_aov_bubble",
        	new Rect(885,2,1039,157) //mFrame
        	,true       //mTrimmed
        	,new Rect(24,33,178,188) //mSpriteSourceSize
        	,new Point(201,201) //mSourceSize
        	, mSize));
        	// Same trim layout as key 18, stored at (460,562).
        	mAtlasMap.put(19,new AtlasData("count_burst_bubble",
        	new Rect(460,562,614,717) //mFrame
        	,true       //mTrimmed
        	,new Rect(24,33,178,188) //mSpriteSourceSize
        	,new Point(201,201) //mSourceSize
        	, mSize));
        	// Only the bottom row was trimmed: content (0,0)-(69,70) in a 69x71 source, so the
        	// 69x70 frame has no left or top offset.
        	mAtlasMap.put(20,new AtlasData("fab_mini_bg",
        	new Rect(683,874,752,944) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,0,69,70) //mSpriteSourceSize
        	,new Point(69,71) //mSourceSize
        	, mSize));
        	// Untrimmed 172x172, the same size as the shutter_1 to shutter_7 entries under keys 93
        	// to 99.
        	mAtlasMap.put(21,new AtlasData("focus_10",
        	new Rect(488,208,660,380) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	// 137x94 content at (3,6) in a 140x104 source; help_pulltab under key 29 has the same
        	// sizes but offset (0,6), so its cut margins fall on the other side.
        	mAtlasMap.put(22,new AtlasData("gallery_pulltab",
        	new Rect(329,915,466,1009) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,6,140,100) //mSpriteSourceSize
        	,new Point(140,104) //mSourceSize
        	, mSize));
        	// The 186x201 frame began at (29,10) in a 225x221 source, while gesture_front under
        	// key 24 shares that source size with 208x167 content at (8,48).
        	mAtlasMap.put(23,new AtlasData("gesture_back",
        	new Rect(694,2,880,203) //mFrame
        	,true       //mTrimmed
        	,new Rect(29,10,215,211) //mSpriteSourceSize
        	,new Point(225,221) //mSourceSize
        	, mSize));
        	mAtlasMap.put(24,new AtlasData("gesture_front",
        	new Rect(247,502,455,669) //mFrame
        	,true       //mTrimmed
        	,new Rect(8,48,216,215) //mSpriteSourceSize
        	,new Point(225,221) //mSourceSize
        	, mSize));
        	mAtlasMap.put(25,new AtlasData("handle",
        	new Rect(757,874,803,917) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,46,43) //mSpriteSourceSize
        	,new Point(46,43) //mSourceSize
        	, mSize));
        	// Only 240x394 of a 492x500 original is stored; mSpriteSourceSize keeps where that
        	// content began, (162,11), and is the only record of the cut margins.
        	mAtlasMap.put(26,new AtlasData("help_drag_to_zoom_port",
        	new Rect(2,2,242,396) //mFrame
        	,true       //mTrimmed
        	,new Rect(162,11,402,405) //mSpriteSourceSize
        	,new Point(492,500) //mSourceSize
        	, mSize));
        	mAtlasMap.put(27,new AtlasData("help_gesture_back",
        	new Rect(247,2,483,291) //mFrame
        	,true       //mTrimmed
        	,new Rect(150,110,386,399) //mSpriteSourceSize
        	,new Point(492,500) //mSourceSize
        	, mSize));
        	mAtlasMap.put(28,new AtlasData("help_gesture_front",
        	new Rect(2,706,212,984) //mFrame
        	,true       //mTrimmed
        	,new Rect(165,120,375,398) //mSpriteSourceSize
        	,new Point(492,500) //mSourceSize
        	, mSize));
        	mAtlasMap.put(29,new AtlasData("help_pulltab",
        	new Rect(471,915,608,1009) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,6,137,100) //mSpriteSourceSize
        	,new Point(140,104) //mSourceSize
        	, mSize));
        	// Each help_ entry shares the 492x500 source size but keeps its own offset, here
        	// (162,105) for 240x300 content.
        	mAtlasMap.put(30,new AtlasData("help_touch_anywhere_port",
        	new Rect(2,401,242,701) //mFrame
        	,true       //mTrimmed
        	,new Rect(162,105,402,405) //mSpriteSourceSize
        	,new Point(492,500) //mSourceSize
        	, mSize));
        	// 36x26 content at (0,5) in a 36x36 source, with 5 rows cut from the top and 5 from
        	// the bottom (36-31); keys 32, 40, 41, 67, 72 and 74 use the same layout.
        	mAtlasMap.put(31,new AtlasData("ic_4k_video",
        	new Rect(58,989,94,1015) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,5,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(32,new AtlasData("ic_add_contact",
        	new Rect(99,989,135,1015) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,5,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// 32x34 content at (2,1): 2 columns cut on each side and 1 row on top and bottom.
        	mAtlasMap.put(33,new AtlasData("ic_calendar",
        	new Rect(882,981,914,1015) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,1,34,35) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(34,new AtlasData("ic_call",
        	new Rect(1019,326,1053,360) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,1,35,35) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// 32x36 content at (1,0), so 1 column was cut on the left and 3 on the right (36-33).
        	mAtlasMap.put(35,new AtlasData("ic_copy",
        	new Rect(1011,162,1043,198) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,0,33,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// 57x57 content inside a 63x63 source with 3 pixels cut on each side; key 37 repeats
        	// the layout.
        	mAtlasMap.put(36,new AtlasData("ic_debug",
        	new Rect(991,451,1048,508) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,3,60,60) //mSpriteSourceSize
        	,new Point(63,63) //mSourceSize
        	, mSize));
        	mAtlasMap.put(37,new AtlasData("ic_debug_pressed",
        	new Rect(991,513,1048,570) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,3,60,60) //mSpriteSourceSize
        	,new Point(63,63) //mSourceSize
        	, mSize));
        	// 27x27 content at (13,13) in a 53x53 source, with 13 pixels cut on every side
        	// (53-40).
        	mAtlasMap.put(38,new AtlasData("ic_delete",
        	new Rect(781,994,808,1021) //mFrame
        	,true       //mTrimmed
        	,new Rect(13,13,40,40) //mSpriteSourceSize
        	,new Point(53,53) //mSourceSize
        	, mSize));
        	mAtlasMap.put(39,new AtlasData("ic_email",
        	new Rect(971,968,1003,994) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,5,34,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(40,new AtlasData("ic_fab_barcode",
        	new Rect(140,989,176,1015) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,5,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(41,new AtlasData("ic_fab_bcr",
        	new Rect(757,922,793,948) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,5,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(42,new AtlasData("ic_fab_ocr",
        	new Rect(683,949,719,978) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,7,36,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(43,new AtlasData("ic_fab_qrcode",
        	new Rect(670,990,703,1022) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,2,34,34) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// Untrimmed 82x82; frame, source rect and source size agree.
        	mAtlasMap.put(44,new AtlasData("ic_fab_ring",
        	new Rect(571,722,653,804) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,82,82) //mSpriteSourceSize
        	,new Point(82,82) //mSourceSize
        	, mSize));
        	mAtlasMap.put(45,new AtlasData("ic_flash_auto",
        	new Rect(1019,285,1053,321) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,0,35,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(46,new AtlasData("ic_flash_off",
        	new Rect(796,953,828,989) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,0,34,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// A 19x36 frame whose content began at (8,0), so 8 columns were cut on the left and 9
        	// on the right (36-27).
        	mAtlasMap.put(47,new AtlasData("ic_flash_on",
        	new Rect(858,986,877,1022) //mFrame
        	,true       //mTrimmed
        	,new Rect(8,0,27,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(48,new AtlasData("ic_focus_lock_green",
        	new Rect(833,947,867,981) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,34,34) //mSpriteSourceSize
        	,new Point(34,34) //mSourceSize
        	, mSize));
        	mAtlasMap.put(49,new AtlasData("ic_focus_touch",
        	new Rect(945,874,971,910) //mFrame
        	,true       //mTrimmed
        	,new Rect(5,0,31,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(50,new AtlasData("ic_geo_tag",
        	new Rect(724,949,750,985) //mFrame
        	,true       //mTrimmed
        	,new Rect(5,0,31,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// A 36x17 frame: content (0,9)-(36,26) lost 9 rows on top and 10 on the bottom.
        	mAtlasMap.put(51,new AtlasData("ic_hdr",
        	new Rect(923,692,959,709) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,9,36,26) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// The source here is 51x36 instead of square; the 51x26 content began at (0,2), so 2
        	// rows were cut on top and 8 on the bottom.
        	mAtlasMap.put(52,new AtlasData("ic_hdr_auto",
        	new Rect(2,989,53,1015) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,2,51,28) //mSpriteSourceSize
        	,new Point(51,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(53,new AtlasData("ic_hdr_off",
        	new Rect(863,874,899,910) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,36,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// 56x56 content at (3,2) in 63x63, cut 3 left, 4 right, 2 top and 5 bottom; key 55
        	// repeats it.
        	mAtlasMap.put(54,new AtlasData("ic_help",
        	new Rect(990,575,1046,631) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,2,59,58) //mSpriteSourceSize
        	,new Point(63,63) //mSourceSize
        	, mSize));
        	mAtlasMap.put(55,new AtlasData("ic_help_pressed",
        	new Rect(990,636,1046,692) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,2,59,58) //mSpriteSourceSize
        	,new Point(63,63) //mSourceSize
        	, mSize));
        	mAtlasMap.put(56,new AtlasData("ic_iso",
        	new Rect(808,915,844,933) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,9,36,27) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(57,new AtlasData("ic_location",
        	new Rect(919,975,945,1009) //mFrame
        	,true       //mTrimmed
        	,new Rect(5,2,31,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(58,new AtlasData("ic_low_light",
        	new Rect(181,989,212,1021) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,2,34,34) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// A 12x16 frame from a 16x23 source at offset (2,4): 2 columns cut on each side, 4
        	// rows on top and 3 on the bottom.
        	mAtlasMap.put(59,new AtlasData("ic_pan_left_indicator",
        	new Rect(954,951,966,967) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,4,14,20) //mSpriteSourceSize
        	,new Point(16,23) //mSourceSize
        	, mSize));
        	// One column narrower than key 59: 11x16 content starting at (3,4) in the same 16x23
        	// source.
        	mAtlasMap.put(60,new AtlasData("ic_pan_left_indicator_fast",
        	new Rect(439,704,450,720) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,4,14,20) //mSpriteSourceSize
        	,new Point(16,23) //mSourceSize
        	, mSize));
        	// Untrimmed 187x59, a wide non-square sprite.
        	mAtlasMap.put(61,new AtlasData("ic_pan_progression",
        	new Rect(247,674,434,733) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,187,59) //mSpriteSourceSize
        	,new Point(187,59) //mSourceSize
        	, mSize));
        	// The frame's right edge is 1054, so mFrameRel.right is 1054/1056, about 0.9981.
        	mAtlasMap.put(62,new AtlasData("ic_pan_right_indicator",
        	new Rect(1042,968,1054,984) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,4,14,20) //mSpriteSourceSize
        	,new Point(16,23) //mSourceSize
        	, mSize));
        	mAtlasMap.put(63,new AtlasData("ic_pan_right_indicator_fast",
        	new Rect(1042,989,1053,1005) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,4,14,20) //mSpriteSourceSize
        	,new Point(16,23) //mSourceSize
        	, mSize));
        	mAtlasMap.put(64,new AtlasData("ic_panorama",
        	new Rect(849,915,885,942) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,4,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// 18x23 content at (2,0) in a 21x23 source, with 2 columns cut on the left and 1 on
        	// the right.
        	mAtlasMap.put(65,new AtlasData("ic_pause_indicator",
        	new Rect(950,999,968,1022) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,0,20,23) //mSpriteSourceSize
        	,new Point(21,23) //mSourceSize
        	, mSize));
        	mAtlasMap.put(66,new AtlasData("ic_quickdraw",
        	new Rect(904,874,940,910) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,36,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(67,new AtlasData("ic_resolution",
        	new Rect(972,937,1008,963) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,5,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// 31x28 content at (11,13) in a 53x53 source: 11 columns cut on each side (53-42), 13
        	// rows on top and 12 on the bottom.
        	mAtlasMap.put(68,new AtlasData("ic_save",
        	new Rect(745,994,776,1022) //mFrame
        	,true       //mTrimmed
        	,new Rect(11,13,42,41) //mSpriteSourceSize
        	,new Point(53,53) //mSourceSize
        	, mSize));
        	mAtlasMap.put(69,new AtlasData("ic_search",
        	new Rect(1008,968,1037,997) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,3,32,32) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(70,new AtlasData("ic_share",
        	new Rect(453,337,483,369) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,2,33,34) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(71,new AtlasData("ic_shutter_sound",
        	new Rect(755,953,791,989) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,36,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(72,new AtlasData("ic_slow_motion",
        	new Rect(1013,937,1049,963) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,5,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(73,new AtlasData("ic_sms",
        	new Rect(708,990,740,1022) //mFrame
        	,true       //mTrimmed
        	,new Rect(2,2,34,34) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(74,new AtlasData("ic_standard_video",
        	new Rect(872,950,908,976) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,5,36,31) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// Untrimmed 20x36, narrower than the 36x36 icons around it.
        	mAtlasMap.put(75,new AtlasData("ic_status_flash_on",
        	new Rect(833,986,853,1022) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,20,36) //mSpriteSourceSize
        	,new Point(20,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(76,new AtlasData("ic_status_hdr_on",
        	new Rect(913,951,949,970) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,7,36,26) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// The 35x36 frame ends at x=1054 and its content began at (1,0), so only the leftmost
        	// column was cut.
        	mAtlasMap.put(77,new AtlasData("ic_status_low_light",
        	new Rect(1019,203,1054,239) //mFrame
        	,true       //mTrimmed
        	,new Rect(1,0,36,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(78,new AtlasData("ic_status_panorama_on",
        	new Rect(890,915,926,945) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,3,36,33) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// Untrimmed 58x36, while ic_status_timer_3s under key 80 shares the 58x36 source but
        	// is trimmed.
        	mAtlasMap.put(79,new AtlasData("ic_status_timer_10s",
        	new Rect(885,162,943,198) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,58,36) //mSpriteSourceSize
        	,new Point(58,36) //mSourceSize
        	, mSize));
        	// Content (0,0)-(52,36) in a 58x36 source, so only 6 columns on the right were cut and
        	// no offset applies.
        	mAtlasMap.put(80,new AtlasData("ic_status_timer_3s",
        	new Rect(613,969,665,1005) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,0,52,36) //mSpriteSourceSize
        	,new Point(58,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(81,new AtlasData("ic_storage",
        	new Rect(453,296,483,332) //mFrame
        	,true       //mTrimmed
        	,new Rect(3,0,33,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// Untrimmed 62x125, a tall non-square sprite.
        	mAtlasMap.put(82,new AtlasData("ic_sw_flash_mask",
        	new Rect(923,562,985,687) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,62,125) //mSpriteSourceSize
        	,new Point(62,125) //mSourceSize
        	, mSize));
        	mAtlasMap.put(83,new AtlasData("ic_timer_10s",
        	new Rect(948,162,1006,198) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,58,36) //mSpriteSourceSize
        	,new Point(58,36) //mSourceSize
        	, mSize));
        	// 50x36 content at (0,0) in a 58x36 source, with 8 columns cut from the right only.
        	mAtlasMap.put(84,new AtlasData("ic_timer_3s",
        	new Rect(808,874,858,910) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,0,50,36) //mSpriteSourceSize
        	,new Point(58,36) //mSourceSize
        	, mSize));
        	// Only the rightmost column was cut: 35x36 content at (0,0) in 36x36.
        	mAtlasMap.put(85,new AtlasData("ic_timer_off",
        	new Rect(1019,244,1054,280) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,0,35,36) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(86,new AtlasData("ic_weblink",
        	new Rect(571,889,607,909) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,7,36,27) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	mAtlasMap.put(87,new AtlasData("ic_wifi",
        	new Rect(931,915,967,946) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,3,36,34) //mSpriteSourceSize
        	,new Point(36,36) //mSourceSize
        	, mSize));
        	// Untrimmed 201x201, the same full size as the count bubble sources and rec_overlay
        	// under key 91.
        	mAtlasMap.put(88,new AtlasData("pause_overlay",
        	new Rect(247,296,448,497) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,201,201) //mSpriteSourceSize
        	,new Point(201,201) //mSourceSize
        	, mSize));
        	mAtlasMap.put(89,new AtlasData("placeholder_empty",
        	new Rect(217,915,324,1022) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,107,107) //mSpriteSourceSize
        	,new Point(107,107) //mSourceSize
        	, mSize));
        	// Untrimmed 65x75; the three size fields agree.
        	mAtlasMap.put(90,new AtlasData("placeholder_locked",
        	new Rect(613,889,678,964) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,65,75) //mSpriteSourceSize
        	,new Point(65,75) //mSourceSize
        	, mSize));
        	mAtlasMap.put(91,new AtlasData("rec_overlay",
        	new Rect(488,2,689,203) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,201,201) //mSpriteSourceSize
        	,new Point(201,201) //mSourceSize
        	, mSize));
        	// Only the bottom row was cut: 21x22 content at (0,0) in a 21x23 source.
        	mAtlasMap.put(92,new AtlasData("record_indicator",
        	new Rect(973,999,994,1021) //mFrame
        	,true       //mTrimmed
        	,new Rect(0,0,21,22) //mSpriteSourceSize
        	,new Point(21,23) //mSourceSize
        	, mSize));
        	mAtlasMap.put(93,new AtlasData("shutter_1",
        	new Rect(665,208,837,380) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	mAtlasMap.put(94,new AtlasData("shutter_2",
        	new Rect(217,738,389,910) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	mAtlasMap.put(95,new AtlasData("shutter_3",
        	new Rect(394,738,566,910) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	mAtlasMap.put(96,new AtlasData("shutter_4",
        	new Rect(842,208,1014,380) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	mAtlasMap.put(97,new AtlasData("shutter_5",
        	new Rect(460,385,632,557) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	mAtlasMap.put(98,new AtlasData("shutter_6",
        	new Rect(637,385,809,557) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	mAtlasMap.put(99,new AtlasData("shutter_7",
        	new Rect(814,385,986,557) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,172,172) //mSpriteSourceSize
        	,new Point(172,172) //mSourceSize
        	, mSize));
        	// Last entry; keys run 1 to 100 with no gaps and every value is a new object, so
        	// containsKey is true exactly for 1 to 100 and get returns null for 0 or anything
        	// above 100.
        	mAtlasMap.put(100,new AtlasData("spinner_white_16",
        	new Rect(217,706,241,730) //mFrame
        	,false       //mTrimmed
        	,new Rect(0,0,24,24) //mSpriteSourceSize
        	,new Point(24,24) //mSourceSize
        	, mSize));
	}
}
