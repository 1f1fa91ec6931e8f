/*
 * Resource id constants for card view attributes, colors, dimensions and styles, grouped in nested
 * classes in the shape of a generated R class. Styleable.CardView is the attribute id array to
 * pass when reading styled attributes. Each CardView_ index is a position in that array; for
 * example, CardView_cardCornerRadius is 3 because element 3 is cardCornerRadius's id, 2130968668.
 */
package com.ralvivan;

public final class CardViewR {

  public static final class Attr {

    public static final int cardBackgroundColor=2130968667;

    public static final int cardCornerRadius=2130968668;

    public static final int cardElevation=2130968669;

    public static final int cardMaxElevation=2130968670;

    public static final int cardPreventCornerOverlap=2130968671;

    public static final int cardUseCompatPadding=2130968672;

    public static final int cardViewStyle=2130968673;

    public static final int contentPadding=2130968734;

    public static final int contentPaddingBottom=2130968735;

    public static final int contentPaddingLeft=2130968736;

    public static final int contentPaddingRight=2130968737;

    public static final int contentPaddingTop=2130968738;

    /**
     * Constants holder only; never instantiated.
     */
    private Attr() {}
  }

  public static final class Color {

    public static final int cardview_dark_background=2131099688;

    public static final int cardview_light_background=2131099689;

    public static final int cardview_shadow_end_color=2131099690;

    public static final int cardview_shadow_start_color=2131099691;

    private Color() {}
  }

  public static final class Dimen {

    public static final int cardview_compat_inset_shadow=2131165264;

    public static final int cardview_default_elevation=2131165265;

    public static final int cardview_default_radius=2131165266;

    private Dimen() {}
  }

  public static final class Style {

    public static final int Base_CardView=2131755022;

    public static final int CardView=2131755206;

    public static final int CardView_Dark=2131755207;

    public static final int CardView_Light=2131755208;

    private Style() {}
  }


  public static final class Styleable {

    /**
     * The index constants below count into this array, so inserting or reordering an id here means
     * renumbering them. By those constants, the first two entries are minWidth at 0 and minHeight
     * at 1.
     */
    public static final int[] CardView={
    16843071, 16843072, 2130968667, 2130968668, 2130968669, 2130968670, 2130968671,
    2130968672, 2130968734, 2130968735, 2130968736, 2130968737,
    2130968738    };


    /**
     * minHeight is index 1 although it is declared after minWidth's index 0 below; values matter,
     * not declaration order.
     */
    public static final int CardView_android_minHeight=1;

    public static final int CardView_android_minWidth=0;

    public static final int CardView_cardBackgroundColor=2;

    public static final int CardView_cardCornerRadius=3;

    public static final int CardView_cardElevation=4;

    public static final int CardView_cardMaxElevation=5;

    public static final int CardView_cardPreventCornerOverlap=6;

    public static final int CardView_cardUseCompatPadding=7;

    public static final int CardView_contentPadding=8;

    public static final int CardView_contentPaddingBottom=9;

    public static final int CardView_contentPaddingLeft=10;

    public static final int CardView_contentPaddingRight=11;

    public static final int CardView_contentPaddingTop=12;

    private Styleable() {}
  }

  private CardViewR() {}
}
