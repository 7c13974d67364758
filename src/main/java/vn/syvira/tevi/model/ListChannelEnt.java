/*
 * One page of channels, starting as an empty list, with a loadmore flag that starts false.
 */
package vn.syvira.tevi.model;

import java.util.ArrayList;
import java.util.List;

public class ListChannelEnt {

    public List<Channel> channels = new ArrayList<>();
    public boolean loadmore = false;
}
