package tr.com.pelvedor.mobilesecurity.applocker;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: issue 6 fills this in.
public class LoginActivity extends AppCompatActivity {
}
