package com.swiftkey.cornedbeef;

public final class R {
	
	public static final class style {
		public static final int CoachMarkAnimation = 0x7f0b00c3;
	}
   
    public static final class string {
    	public static final int app_name = 0x7f080065;
    	
    }
    
    public static final class layout {
    	public static final int bubble_coach_mark = 0x7f04001c;
    	public static final int highlight_coach_mark = 0x7f040059;
    	public static final int layered_coach_mark = 0x7f04005b;
    	public static final int punchhole_coach_mark = 0x7f0400b3;
    }
    
    public static final class id {
    	public static final int bottom_arrow = 0x7f0f00b3;
    	public static final int top_arrow = 0x7f0f00b1;
    	public static final int coach_mark_content = 0x7f0f00b2;
    }
    
    public static final class drawable { 
    	public static final int bubble_coach_mark_bg = 0x7f020057;
    	public static final int ic_pointy_mark_down = 0x7f0200f6;
    	public static final int ic_pointy_mark_up = 0x7f0200f7;
    	public static final int highlight_coach_mark_bg = 0x7f02009d;
    }
    
    public static final class dimen {
    	public static final int coach_mark_border_radius = 0x7f0a0058;
    	public static final int punchhole_coach_mark_gap = 0x7f0a00b8;
    	public static final int punchhole_coach_mark_horizontal_padding = 0x7f0a00b9;
    	public static final int punchhole_coach_mark_vertical_padding = 0x7f0a00ba;
    	
    }
    
    public static final class color {
    	public static final int bell_teal = 0x7f0e000b;
    	public static final int transluscent_background = 0x7f0e00a9;
    }
    
    public static final class anim {
    	public static final int coach_mark_hide = 0x7f05000a;
    	public static final int coach_mark_overshoot_interpolator = 0x7f05000b;
    	public static final int coach_mark_show = 0x7f05000c;
    }
}
