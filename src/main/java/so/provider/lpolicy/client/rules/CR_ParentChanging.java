/*
 * Kernel rule that forwards each event it receives to the hierarchy node's parentChanging step,
 * passing itself along with the event.
 */
package so.provider.lpolicy.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.provider.lpolicy.client.VD_HierarchyNode;

	public class CR_ParentChanging extends Rule 
	{
		private VD_HierarchyNode visualDocument;
		
		public CR_ParentChanging(VD_HierarchyNode visualDocument) 
		{
			this.visualDocument = visualDocument;
		}
		
		protected void apply(KernelEvent event) 
		{
			visualDocument.parentChanging(this, event);
		}
	}
