/*
 * A HashMap from string keys to lists of Record, with no members of its own.
 */
package com.solsadex.ic.model2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordMap  extends HashMap<String, ArrayList<Record>> implements Serializable
{

}
