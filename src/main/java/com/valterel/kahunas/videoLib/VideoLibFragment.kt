/*
 * Inflates the library layout, then in onViewCreated gets a view model scoped to this fragment and
 * hands both to VideoLibProvider, which is made only after the view exists.
 */
package com.valterel.kahunas.videoLib

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.valterel.kahunas.R

/** The exercise video library. */
class VideoLibFragment : Fragment() {

    lateinit var viewModel: VideoLibViewModel
    /**
     * Null until onViewCreated runs.
     */
    var provider: VideoLibProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_lib_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[VideoLibViewModel::class.java]
        provider = VideoLibProvider(this, viewModel)
    }
}
