/*
 * Serializable HashMap from a string key to a list of PlanChange entries.
 */
package com.solsadex.ic.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PlanChangeMap extends HashMap<String,ArrayList<PlanChange>>  implements Serializable {

    public PlanChangeMap()
    { super();}

}
