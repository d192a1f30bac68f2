/*
 * Kernel rule that stops the hierarchy node whenever it is applied; the event itself is not used.
 */
package so.provider.lpolicy.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.provider.lpolicy.client.VD_HierarchyNode;

	public class CR_Stop extends Rule 
	{
		private VD_HierarchyNode visualDocument;
		
		public CR_Stop(VD_HierarchyNode visualDocument) 
		{
			this.visualDocument = visualDocument;
		}
		
		protected void apply(KernelEvent event) 
		{
			try 
			{
				visualDocument.stop();
			} 
			catch (InterruptedException exc) 
			{
				// An interruption is printed and then swallowed, so apply returns normally.
				exc.printStackTrace();
			}
		}
	}
