/*
 * Supplies Glide with the app's request manager type: whenever Glide's retriever asks for a
 * request manager, build returns a GlideRequests made from the same glide, lifecycle, tree node
 * and context, which the cast in GlideApp.with depends on.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import in.nic.eci.cs.customui.GlideRequests;

/**
 * Builds the app's GlideRequests wherever Glide needs a request manager.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        return new GlideRequests(glide, lifecycle, treeNode, context);
    }
}
