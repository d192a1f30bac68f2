package so.provider.lpolicy.client.rules;

import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.provider.lpolicy.client.VD_HierarchyNode;

	/**
	 * Delegates the finalize step to the node; an interruption is printed and the thread's
	 * interrupt status is set again.
	 */
	public class CR_Finalize extends Rule 
	{
	    private VD_HierarchyNode visualDocument;
		
		public CR_Finalize(VD_HierarchyNode visualDocument) 
        {
			this.visualDocument = visualDocument;
        }

	    @Override
	    protected void apply(KernelEvent event) 
	    {
			try 
			{
				visualDocument.finalize(this, event);
			} 
			catch (InterruptedException exc) 
			{
				exc.printStackTrace();
				Thread.currentThread().interrupt();
			}
	    }
    }
