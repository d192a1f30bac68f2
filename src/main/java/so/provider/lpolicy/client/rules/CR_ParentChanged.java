/*
 * Asynchronous kernel rule that hands each parent change to the hierarchy node, together with
 * itself, and opts out of multithreaded support in its constructor.
 */
package so.provider.lpolicy.client.rules;

import so.kernel.core.AsynchronousRule;
import so.kernel.core.KernelEvent;
import so.kernel.core.events.DataChangedEvent;
import so.provider.lpolicy.client.VD_HierarchyNode;

	public class CR_ParentChanged extends AsynchronousRule 
	{
		private VD_HierarchyNode visualDocument;
		
		public CR_ParentChanged(VD_HierarchyNode visualDocument) 
		{
			this.visualDocument = visualDocument;
			
			this.supportMultiThread(false);
		}
		
		protected void perform(KernelEvent event) 
		{
			// The cast throws ClassCastException if this rule is fired by an event that is not a
			// DataChangedEvent.
			visualDocument.parentChanged(this, (DataChangedEvent)event);
		}
	}
