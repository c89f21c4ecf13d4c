/*
 * A scenario is a task whose statistics come first, followed by its nested tasks; toString prints
 * them in list order.
 */
package org.daltarix.coma;

import java.util.ArrayList;
import java.util.Iterator;

public class Scenario extends Task
{
    public ArrayList sequences = null;
    
    public Scenario(String name)
    {
        super(name);
        sequences = new ArrayList();
    }
    
    public String toString()
    {
        String child = "";
        Iterator i = sequences.iterator();
        while(i.hasNext())
        {
            // Each child adds its own text, and an empty list adds nothing.
            child += i.next().toString();
        }
        
        return super.toString() + child;
    }
}
