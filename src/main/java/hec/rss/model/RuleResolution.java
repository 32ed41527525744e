package hec.rss.model;

public class RuleResolution extends ElementAssignmentContainer {
	 /**
	  * Connectivity references used for the rule resolution
	  */
	 public RuleConnectivityRef connectivityRef;
	 /**
	  * Arbitrary data attached to the resolution.
	  */
	 public Object data;
	 
	 public RuleResolution(){}
	 public RuleResolution(RuleConnectivityRef cr){connectivityRef=cr;}
	 public RuleResolution(RuleConnectivityRef cr, Object data){connectivityRef=cr;this.data=data;}
	 
	 /**
	  * Takes first and second from eac; a null eac clears both to null.
	  */
	 public void copyAssignments(ElementAssignmentContainer eac){
 		if(eac==null){
 			first=null;
 			second=null;
 		}
 		else{
 			first=eac.first;
 			second=eac.second;
 		}
 	}
}
