package tr.com.pelvedor.mobilesecurity.applocker;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: issue 8 fills this in.
public class BillingActivity extends AppCompatActivity {
}
