/*
 * Runs a camera code scanner on its own screen and hands the first decoded text to the host
 * activity. The view is wired in onViewCreated, the preview starts in every onResume and is
 * released in every onPause. On a decode it leaves the screen and passes the text on.
 */
package by.peltelin.avid.android.avidreader.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import by.peltelin.avid.android.avidreader.R
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import androidx.fragment.app.Fragment

class ScanFragment : Fragment() {

    private lateinit var codeScanner: CodeScanner

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val scannerView = view.findViewById<CodeScannerView>(R.id.scanner_view)
        val activity = requireActivity()
        codeScanner = CodeScanner(activity, scannerView)
        // Switches to the UI thread before navigating. It pops this screen first, then casts the
        // host to MainActivity, which throws for any other host.
        codeScanner.decodeCallback = DecodeCallback {
            activity.runOnUiThread {
                findNavController().popBackStack()
                (activity as MainActivity).decodedResult(it.text)
            }
        }
        // A tap restarts the preview.
        scannerView.setOnClickListener {
            codeScanner.startPreview()
        }
    }

    override fun onResume() {
        super.onResume()
        codeScanner.startPreview()
    }

    /**
     * Frees the camera before super.onPause; onResume starts the preview again.
     */
    override fun onPause() {
        codeScanner.releaseResources()
        super.onPause()
    }
}
