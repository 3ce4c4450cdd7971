/*
 * Raw Comparator that orders two Strings by compareTo and treats any pair with a non-String as
 * equal, returning 0.
 */
package top.talvenia.guide.util;

import java.util.Comparator;

public class ComparatorObjectUtil implements Comparator
{

	@Override
	public int compare(Object lhs, Object rhs) 
	{  
		if( lhs instanceof String  && rhs instanceof String )
			return ((String) lhs).compareTo((String)rhs);
		else
	        return 0;  
	}  
  
}
