/*
 * Kernel rule that forwards each event it receives to the hierarchy node's initialize step,
 * passing itself along with the event.
 */
package so.provider.lpolicy.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.provider.lpolicy.client.VD_HierarchyNode;

	public class CR_Initialize extends Rule 
	{
		private VD_HierarchyNode visualDocument;
		
		public CR_Initialize(VD_HierarchyNode visualDocument) 
		{
			this.visualDocument = visualDocument;
		}
		
		protected void apply(KernelEvent event) 
		{
			visualDocument.initialize(this, event);
		}
	}
