/*
 * Combines three child adapters in one ComposedAdapter, added in the order secondary, main,
 * primary. The caller supplies the main adapter through setAdapter2. The secondary and primary
 * adapters are built here and forward counts, ids, view types, view holder creation and binding to
 * the subclass's abstract methods. setAdapter2 must be called exactly once before the adapter is
 * used, because it creates and registers all three children.
 */
package app.core;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.composedadapter.ComposedAdapter;
import com.h6ah4i.android.widget.advrecyclerview.composedadapter.ComposedChildAdapterTag;

import java.util.List;

public abstract class MergedAdapter extends ComposedAdapter {
   public RecyclerView.Adapter secondaryAdapter;
   public RecyclerView.Adapter mainAdapter;
   public RecyclerView.Adapter primaryAdapter;
   /**
    * Tags returned by addAdapter that identify each child inside the composed adapter.
    */
   public ComposedChildAdapterTag secondaryState;
   public ComposedChildAdapterTag mainState;
   public ComposedChildAdapterTag primaryState;

   public abstract RecyclerView.ViewHolder createSecondaryViewHolder(ViewGroup parent, int viewType);

   /**
    * A second call throws. The main adapter's stable-id setting is copied to both extra children
    * and to this adapter before any child is added. RecyclerView rejects setHasStableIds once an
    * adapter has observers, which is why this ordering matters.
    */
   public MergedAdapter setAdapter2(RecyclerView.Adapter mainAdapter) {
      if (this.mainAdapter != null) {
         throw new IllegalStateException("setAdapter() can call only once");
      }
      this.mainAdapter = mainAdapter;
      this.secondaryAdapter = this.createSecondaryAdapter();
      this.primaryAdapter = this.createPrimaryAdapter();
      boolean hasStableIds = mainAdapter.hasStableIds();
      this.secondaryAdapter.setHasStableIds(hasStableIds);
      this.primaryAdapter.setHasStableIds(hasStableIds);
      this.setHasStableIds(hasStableIds);
      this.secondaryState = this.addAdapter(this.secondaryAdapter);
      this.mainState = this.addAdapter(this.mainAdapter);
      this.primaryState = this.addAdapter(this.primaryAdapter);
      return this;
   }

   public abstract int getPrimaryItemCount();

   /**
    * Returns -1 whenever hasStableIds() is true, and otherwise the position itself (position 3 gives id 3).
    * Override to supply real ids.
    */
   public long getPrimaryItemId(int position) {
      if (this.hasStableIds()) {
         return -1L;
      }
      return position;
   }

   /**
    * Every primary row shares view type 0 unless overridden.
    */
   public int getPrimaryItemViewType(int position) {
      return 0;
   }

   public abstract int getSecondaryItemCount();

   /**
    * Mirrors getPrimaryItemId: -1 (RecyclerView.NO_ID) when stable ids are on, otherwise the
    * position itself.
    */
   public long getSecondaryItemId(int position) {
      if (this.hasStableIds()) {
         return -1L;
      }
      return position;
   }

   /**
    * Every secondary row shares view type 0 unless overridden.
    */
   public int getSecondaryItemViewType(int position) {
      return 0;
   }

   public abstract void bindPrimaryViewHolder(RecyclerView.ViewHolder holder, int position);

   /**
    * The payloads are ignored and a full bind is done; override to apply partial updates.
    */
   public void bindPrimaryViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.bindPrimaryViewHolder(holder, position);
   }

   public abstract void bindSecondaryViewHolder(RecyclerView.ViewHolder holder, int position);

   public void bindSecondaryViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
      this.bindSecondaryViewHolder(holder, position);
   }

   /**
    * Overridable factory for the primary child; the default forwards all calls to this adapter's
    * primary methods.
    */
   protected RecyclerView.Adapter createPrimaryAdapter() {
      return new MergedAdapter.PrimaryAdapter(this);
   }

   public abstract RecyclerView.ViewHolder createPrimaryViewHolder(ViewGroup parent, int viewType);

   /**
    * Overridable factory for the secondary child; the default forwards all calls to this adapter's
    * secondary methods.
    */
   protected RecyclerView.Adapter createSecondaryAdapter() {
      return new MergedAdapter.SecondaryAdapter(this);
   }

   /**
    * Child adapter that holds no data and answers each RecyclerView call through the owner's
    * primary methods.
    */
   public static class PrimaryAdapter extends RecyclerView.Adapter {
      public MergedAdapter owner;

      public PrimaryAdapter(MergedAdapter owner) {
         this.owner = owner;
      }

      @Override
      public int getItemCount() {
         return this.owner.getPrimaryItemCount();
      }

      @Override
      public long getItemId(int position) {
         return this.owner.getPrimaryItemId(position);
      }

      @Override
      public int getItemViewType(int position) {
         return this.owner.getPrimaryItemViewType(position);
      }

      /**
       * RecyclerView binds through the payload overload, which is overridden below, so reaching
       * this two-argument form throws.
       */
      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         throw new IllegalStateException();
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
         this.owner.bindPrimaryViewHolder(holder, position, payloads);
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return this.owner.createPrimaryViewHolder(parent, viewType);
      }
   }

   /**
    * Child adapter that holds no data and answers each RecyclerView call through the owner's
    * secondary methods.
    */
   public static class SecondaryAdapter extends RecyclerView.Adapter {
      public MergedAdapter owner;

      public SecondaryAdapter(MergedAdapter owner) {
         this.owner = owner;
      }

      @Override
      public int getItemCount() {
         return this.owner.getSecondaryItemCount();
      }

      @Override
      public long getItemId(int position) {
         return this.owner.getSecondaryItemId(position);
      }

      @Override
      public int getItemViewType(int position) {
         return this.owner.getSecondaryItemViewType(position);
      }

      /**
       * Only the payload overload is expected to be called, as in PrimaryAdapter.
       */
      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
         throw new IllegalStateException();
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
         this.owner.bindSecondaryViewHolder(holder, position, payloads);
      }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         return this.owner.createSecondaryViewHolder(parent, viewType);
      }
   }
}
